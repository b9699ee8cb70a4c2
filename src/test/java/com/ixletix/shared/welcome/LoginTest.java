/*
 * Starts the app, logs in by email through the shared steps, and expects the screen to offer the
 * edit_name field; the screen text is printed for inspection.
 */
package com.ixletix.shared.welcome;

import static org.junit.Assert.assertTrue;

import com.ixletix.Launch;
import com.ixletix.Steps;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private final Launch phone = new Launch();

    @Test
    public void logsInByEmailWithThePinTheServerMailed() throws Exception {
        phone.begin();
        Steps.logIn(phone, "ann@example.com");
        System.out.println(phone.screenText());
        assertTrue(phone.screenText().contains("edit_name"));
    }
}
