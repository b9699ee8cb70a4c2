package com.ixletix.shared.account;

import static org.junit.Assert.assertTrue;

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
        assertTrue(DIPreference.getInstance().getUserAuthToken().length() > 0);
    }

    @Test
    public void googleSignInAsksANewUserForTheirName() throws Exception {
        AccountSteps.begin(phone);
        phone.run("tap start_btn", "tap btn_google_login", "tap Agree", "wait 2");
        assertTrue(phone.screenText().contains("#edit_name"));
        assertTrue(DIPreference.getInstance().getUserAuthToken().length() > 0);
    }
}
