/*
 * Checks two ways a session is cut short from outside the app: the server ending it, and the
 * server offering a newer app version. Each test drives the app with Launch script commands. It
 * then sends the "foregrounded" broadcast so the app runs its checks as on a return to the front.
 * It asserts on the screen text, the top activity or the next started intent. The second test
 * points the app at another server through a system property and puts the usual one back in a
 * finally block.
 */
package com.ixletix.shared.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;
import androidx.test.core.app.ApplicationProvider;
import com.ixletix.Launch;
import com.ixletix.shared.DIPreference;
import com.ixletix.shared.comm.base.CommAPI;
import com.ixletix.stubs.server.StubServer;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SessionTest {

    /**
     * JUnit makes a new test instance per method, so each test gets its own Launch; the login,
     * kept in static state, is cleared by AccountSteps.begin instead.
     */
    private final Launch phone = new Launch();

    @Test
    public void sessionEndedElsewhereForcesLogout() throws Exception {
        // The call is made outside the app with the stored auth token, so the app's local login
        // stays set and only the server knows the session is gone; close() releases the response,
        // whose status is not checked.
        AccountSteps.toDashboard(phone, "twice@example.com", "Tess");
        // another phone ends this session on the server
        new OkHttpClient().newCall(new Request.Builder().url(CommAPI.getLogoutURL())
                .delete(new FormBody.Builder().add("auth_token", DIPreference.getInstance().getUserAuthToken()).build())
                .build()).execute().close();
        // Without this broadcast nothing makes the app ask the server again, and the signed-out
        // notice would not appear.
        ApplicationProvider.getApplicationContext().sendBroadcast(new Intent("com.ixletix.foregrounded"));
        phone.run("wait 1");
        assertTrue(phone.screenText().contains("Signed out"));
        phone.run("tap Log out", "wait 1");
        assertEquals("shared.welcome.WelcomeActivity", phone.top().getLocalClassName());
    }

    @Test
    public void newerAppOnTheServerForcesAnUpdate() throws Exception {
        AccountSteps.begin(phone);
        // A second server, started with these arguments, makes the update dialog below appear.
        StubServer newer = new StubServer(0, "99.0.0", "1").start();
        // This is set before the sign-up below, so the login and later version check reach newer.
        System.setProperty("ixletix.server", newer.getBaseUrl());
        try {
            phone.run("bead away", "tap start_btn", "type edit_email upd@example.com", "tap btn_send", "tap Agree", "wait 1");
            phone.run("type edit_verify_code " + Launch.pinFor("upd@example.com"), "tap btn_send", "wait 2");
            phone.run("type edit_name Ugo", "tap btn_send", "wait 1", "tap btn_skip", "wait 2");
            // the dashboard shows one dialog at a time: its own may come first; the check runs again on return to the app
            phone.run("tap Not now");
            // A second broadcast reruns the version check once the dashboard's own dialog is gone.
            ApplicationProvider.getApplicationContext().sendBroadcast(new Intent("com.ixletix.foregrounded"));
            phone.run("wait 1");
            // ShadowDialog keeps every dialog shown so far, so the filters keep only the one still
            // showing with the update text; get() throws if none matches, failing the test.
            AlertDialog update = (AlertDialog) ShadowDialog.getShownDialogs().stream().filter(Dialog::isShowing)
                    .filter(d -> ((TextView) d.findViewById(android.R.id.message)).getText().toString()
                            .startsWith("A new version of Ixletix is available")).findFirst().get();
            update.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            phone.run("screen");
            // The next started intent is the one the negative button fired from the top activity.
            assertEquals("market://details?id=com.ixletix", shadowOf(phone.top()).getNextStartedActivity().getDataString());
        } finally {
            // Restored in finally so that a failed assertion does not leave later tests calling a
            // stopped server.
            System.setProperty("ixletix.server", Launch.server.getBaseUrl());
            newer.stop();
        }
    }
}
