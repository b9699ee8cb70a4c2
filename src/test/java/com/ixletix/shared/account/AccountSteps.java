package com.ixletix.shared.account;

import com.facebook.FacebookSdk;
import com.facebook.internal.FacebookInitProvider;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.ixletix.Launch;
import androidx.test.core.app.ApplicationProvider;
import org.robolectric.Robolectric;

/** Steps the account tests share. */
final class AccountSteps {

    private AccountSteps() {
    }

    /** The phone starts the Facebook SDK's init provider (from the merged manifest) before the app's screens. */
    static void begin(Launch phone) throws Exception {
        if (!FacebookSdk.isInitialized()) Robolectric.setupContentProvider(FacebookInitProvider.class);
        if (FirebaseApp.getApps(ApplicationProvider.getApplicationContext()).isEmpty()) {
            // as FirebaseInitProvider would with a google-services config (this build has none)
            FirebaseApp.initializeApp(ApplicationProvider.getApplicationContext(), new FirebaseOptions.Builder()
                    .setApplicationId("1:1:android:1").setProjectId("ixletix").setApiKey("stand-in").build());
        }
        phone.begin();
    }
}
