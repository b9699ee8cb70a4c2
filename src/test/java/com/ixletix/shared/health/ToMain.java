package com.ixletix.shared.health;

import com.facebook.internal.FacebookInitProvider;
import com.google.firebase.provider.FirebaseInitProvider;
import com.ixletix.Launch;
import com.ixletix.Steps;
import org.robolectric.Robolectric;

/** Steps of the health and settings tests. */
public final class ToMain {

    private ToMain() {
    }

    /** From the start: logs in, names the user, skips pairing; ends on MainActivity's dashboard. */
    public static void logInToMain(Launch phone, String email) throws Exception {
        // the phone starts the manifest's init providers with the app; Robolectric does not
        Robolectric.setupContentProvider(FacebookInitProvider.class);
        Robolectric.setupContentProvider(FirebaseInitProvider.class);
        phone.begin();
        Steps.logIn(phone, email);
        phone.run("type edit_name Ann", "tap btn_send", "wait 2", "tap btn_skip", "wait 2");
    }
}
