package com.ixletix.shared.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import com.facebook.Profile;
import com.ixletix.Launch;
import com.ixletix.Steps;
import com.ixletix.shared.DIPreference;
import com.ixletix.shared.realm.RealmManager;
import com.ixletix.shared.realm.User;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private final Launch phone = new Launch();

    @Test
    public void profileShowsAndEditsNameAndAvatar() throws Exception {
        AccountSteps.toSettings(phone, "walt@example.com", "Walker");
        phone.run("tap profile_layout", "wait 1"); // the page settles before the edit
        assertTrue(phone.screenText().contains("#useremail_txv 'walt@example.com'"));
        // An 8 by 8 PNG written to the cache dir gives "pick" a real image file to hand to the
        // app.
        File photo = new File(phone.top().getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        phone.run("tap btn_edit", "tap imgv_avatar_layout", "back"); // the gallery left without a photo
        phone.run("type name_txv Walt", "tap imgv_avatar_layout", "pick " + photo, "tap btn_save", "wait 3");
        assertTrue(phone.screenText().contains("#username_txv 'Walt'"));
        User user = RealmManager.getInstance().getRealm().where(User.class)
                .equalTo("id", DIPreference.getInstance().getUserId()).findFirst();
        // A URL on the test server's base shows that the photo was uploaded and its URL stored in
        // the local User row.
        assertTrue(user.getAvatar_url().startsWith(Launch.server.getBaseUrl()));
    }

    @Test
    public void languageSwitchesTheAppsTexts() throws Exception {
        AccountSteps.toSettings(phone, "lang@example.com", "Lena");
        // Spanish is picked, then back returns to the dashboard, whose texts must now be in
        // Spanish.
        phone.run("tap language_layout", "tap radio_lang_es", "back", "wait 1");
        assertTrue(phone.screenText().contains("'Rosario tradicional'"));
        assertTrue(phone.screenText().contains("'Rosarios rezados'") && phone.screenText().contains("'Lecturas diarias'"));
        phone.run("tap bottom_navigation_bar 4"); // the layouts' own rows too
        assertTrue(phone.screenText().contains("'Recordatorios'") && phone.screenText().contains("'Eliminar cuenta'"));
        // Switching back to English checks that the change works both ways.
        phone.run("tap language_layout", "tap radio_lang_en", "back", "wait 1");
        assertTrue(phone.screenText().contains("'Standard Rosary'"));
    }

    @Test
    public void termsCopyrightFeedbackAndTheHiddenLog() throws Exception {
        AccountSteps.toSettings(phone, "pages@example.com", "Paige");
        phone.run("tap terms_conditions_layout");
        assertTrue(phone.screenText().contains("WebView #webview"));
        phone.run("back", "tap copyright_layout");
        assertTrue(phone.screenText().contains("WebView #webview"));
        phone.run("wait 0.6", "back", "tap fb_layout");
        // The feedback row starts a mail intent, which Robolectric records instead of launching.
        Intent mail = shadowOf(phone.top()).getNextStartedActivity();
        assertEquals("mailto:support@app.example", mail.getDataString());
        // Five taps on the "Settings" text bring up the export button checked below.
        phone.run("tap Settings", "tap Settings", "tap Settings", "tap Settings", "tap Settings");
        assertTrue(phone.screenText().contains("#btn_export"));
        // the export offers the log to the phone's mail apps
        ComponentName mailApp = new ComponentName("com.example.mail", "com.example.mail.Compose");
        ShadowPackageManager apps = shadowOf(phone.top().getPackageManager());
        apps.addActivityIfNotPresent(mailApp);
        apps.addIntentFilterForActivity(mailApp, new IntentFilter(Intent.ACTION_SEND, "message/rfc822"));
        phone.run("tap btn_export", "wait 1");
        Intent chooser = shadowOf(phone.top()).getNextStartedActivity();
        // The chooser wraps the real send intent in EXTRA_INTENT, and that intent names the
        // registered package.
        assertEquals("com.example.mail", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getPackage());
    }

    @Test
    public void facebookUserLogsOut() throws Exception {
        AccountSteps.begin(phone);
        // Signs in through the Facebook button, names the user, skips pairing, dismisses the
        // dashboard's dialogs, then logs out from the settings tab.
        phone.run("bead away", "tap start_btn", "tap btn_fb_login", "tap Agree", "wait 2", "type edit_name Fay", "tap btn_send", "wait 1",
                "tap btn_skip", "wait 2", "tap Not now", "tap Got it", "tap bottom_navigation_bar 4", "tap login_btn", "tap Log out", "wait 1");
        assertEquals("shared.welcome.WelcomeActivity", phone.top().getLocalClassName());
        assertTrue(phone.screenText().contains("#start_btn"));
        // A null current profile shows that logout also cleared the Facebook SDK's session.
        assertNull(Profile.getCurrentProfile());
    }

    @Test
    public void deletedAccountIsGoneFromTheServer() throws Exception {
        AccountSteps.toSettings(phone, "gone@example.com", "Gwen");
        phone.run("tap delete_account_btn", "tap Delete", "wait 1");
        assertEquals("shared.welcome.WelcomeActivity", phone.top().getLocalClassName());
        // Logging in again with the same email reaches the name step only if the server no longer
        // has the account.
        Steps.logIn(phone, "gone@example.com");
        assertTrue(phone.screenText().contains("#edit_name")); // a new account: asked for a name again
    }
}
