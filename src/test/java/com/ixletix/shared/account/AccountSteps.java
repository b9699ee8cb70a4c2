package com.ixletix.shared.account;

import androidx.test.core.app.ApplicationProvider;
import com.facebook.FacebookSdk;
import com.facebook.internal.FacebookInitProvider;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.ixletix.Launch;
import com.ixletix.Steps;
import com.ixletix.shared.DIPreference;
import org.robolectric.Robolectric;

/** Steps the account tests share. */
final class AccountSteps {

    private AccountSteps() {
    }

    /** The phone starts the libraries' init providers (merged manifest) before the app's screens, then the app. */
    static void begin(Launch phone) throws Exception {
        if (!FacebookSdk.isInitialized()) Robolectric.setupContentProvider(FacebookInitProvider.class);
        if (FirebaseApp.getApps(ApplicationProvider.getApplicationContext()).isEmpty()) {
            // as FirebaseInitProvider would with a google-services config (this build has none)
            FirebaseApp.initializeApp(ApplicationProvider.getApplicationContext(), new FirebaseOptions.Builder()
                    .setApplicationId("1:1:android:1").setProjectId("ixletix").setApiKey("stand-in").build());
        }
        // the app's singletons outlive a test: each test starts signed out
        if (DIPreference.getInstance().isLogin()) DIPreference.getInstance().logoutData();
        phone.begin();
    }

    /** A new user logs in, names themself, skips pairing and lands on the dashboard. */
    static void toDashboard(Launch phone, String email, String name) throws Exception {
        begin(phone);
        Steps.logIn(phone, email);
        phone.run("type edit_name " + name, "tap btn_send", "wait 1", "tap btn_skip", "wait 2", "tap Not now", "tap Got it");
    }

    /** ... and opens the settings tab. */
    static void toSettings(Launch phone, String email, String name) throws Exception {
        toDashboard(phone, email, name);
        phone.run("tap bottom_navigation_bar 4", "wait 1");
    }
}
