/*
 * Pairs a bead set to report 15% battery through Pairing.toPairing. It then checks that the
 * dashboard's battery view carries "15%" as its content description and that a low-battery toast
 * appeared.
 */
package com.ixletix.shared.main;

import static org.junit.Assert.assertEquals;

import com.ixletix.Launch;
import com.ixletix.shared.pair.Pairing;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BeadBatteryTest {

    private final Launch phone = new Launch();

    @Test
    public void dashboardShowsTheBeadsBatteryAndWarnsWhenLow() throws Exception {
        phone.begin();
        // Set before pairing, so the level is what the bead reports when the app links to it.
        phone.run("bead battery 15");
        Pairing.toPairing(phone, "battery@example.com");
        phone.run("wait 3", "tap btn_send", "wait 8", "tap btn_save", "wait 3", "tap Not now");
        assertEquals("15%", phone.find("battery").getContentDescription().toString());
        assertEquals("Your beads' battery is low. Please charge them soon.", ShadowToast.getTextOfLatestToast());
    }
}
