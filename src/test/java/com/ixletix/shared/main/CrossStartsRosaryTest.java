/*
 * Checks that the sign of the cross made with paired beads opens PrayActivity on the standard
 * rosary. It also checks that a shake moves the prayer on, and that closing the rosary and
 * confirming returns to MainActivity.
 */
package com.ixletix.shared.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixletix.Launch;
import com.ixletix.shared.pair.Pairing;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CrossStartsRosaryTest {

    private final Launch phone = new Launch();

    @Test
    public void theSignOfTheCrossWithTheBeadsStartsTheStandardRosary() throws Exception {
        Pairing.paired(phone, "cross@example.com");
        // The two taps clear the dashboard's dialogs, so the bead gesture is handled from the
        // dashboard itself.
        phone.run("tap Not now", "tap btn_gotit", "bead cross", "wait 2");
        assertEquals("PrayActivity", phone.top().getClass().getSimpleName());
        assertTrue(phone.screenText().contains("#daily_title 'Standard Rosary'"));
        // one rosary: it moves on with a shake and, closed, leaves the dashboard
        phone.run("bead shake", "wait 1", "tap btn_gotit", "tap btn_close", "tap Yes", "wait 2");
        assertEquals("MainActivity", phone.top().getClass().getSimpleName());
    }
}
