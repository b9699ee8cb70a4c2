/*
 * Checks the three ways a new user enters from the welcome screen: the Facebook and Google
 * buttons, and email sign-in sent with the keyboard's Enter key instead of the send button. Each
 * ends on the name step.
 */
package com.ixletix.shared.account;

import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import com.ixletix.Launch;
import com.ixletix.shared.DIPreference;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    private final Launch phone = new Launch();

    @Test
    public void facebookSignInAsksANewUserForTheirName() throws Exception {
        AccountSteps.begin(phone);
        phone.run("tap start_btn", "tap btn_fb_login", "tap Agree", "wait 2");
        assertTrue(phone.screenText().contains("#edit_name"));
        // A non-empty token shows the server accepted the login before any name was given.
        assertTrue(DIPreference.getInstance().getUserAuthToken().length() > 0);
    }

    @Test
    public void googleSignInAsksANewUserForTheirName() throws Exception {
        AccountSteps.begin(phone);
        phone.run("tap start_btn", "tap btn_google_login", "tap Agree", "wait 2");
        assertTrue(phone.screenText().contains("#edit_name"));
        assertTrue(DIPreference.getInstance().getUserAuthToken().length() > 0);
    }

    @Test
    public void theKeyboardsEnterSignsInByEmailToo() throws Exception {
        AccountSteps.begin(phone);
        phone.run("tap start_btn", "type edit_email bo@example.com");
        // A key-up of Enter on the top activity replaces the tap on btn_send used elsewhere.
        phone.top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        phone.run("wait 1");
        phone.run("type edit_verify_code " + Launch.pinFor("bo@example.com"), "tap btn_send", "wait 2");
        assertTrue(phone.screenText().contains("#edit_name"));
    }
}
