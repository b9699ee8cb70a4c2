/*
 * With paired beads, prays the Thematic Rosary to the end. It then checks that the bead reports
 * mode 255, the dashboard counts one rosary, and the server records a Thematic lectionary.
 */
package com.ixletix.shared.pray;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;
import com.ixletix.Launch;
import com.ixletix.shared.comm.base.CommAPI;
import com.ixletix.shared.pair.Pairing;
import com.ixletix.stubs.bead.Bead;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ThematicRosaryTest {

    private final Launch phone = new Launch();

    @Test
    public void withPairedBeadsTheThematicRosaryIsPrayedAndRecorded() throws Exception {
        Pairing.paired(phone, "thematic@example.com");
        // These taps dismiss the two prompts shown on the dashboard after pairing.
        phone.run("tap Not now", "tap btn_gotit");
        // The swipe scrolls the rosary list so the Thematic Rosary can be tapped by its name.
        phone.run("swipe recyclerview_pray", "tap Thematic Rosary", "wait 1", "tap btn_gotit", "tap btn_start", "wait 1", "tap btn_gotit");
        assertTrue(phone.screenText().contains("#daily_title 'Thematic Rosary'"));
        assertEquals(5, PraySteps.prayToTheEnd(phone)); // one narrated page a mystery, no introduction

        phone.run("tap btn_close", "wait 1");
        assertTrue(Bead.command("bead status").contains("mode 255")); // the bead counts steps again
        assertEquals("1", ((TextView) phone.find("rosaries_prayed_value")).getText().toString());
        assertTrue(PraySteps.server(CommAPI.getMindfulnessesURL()).contains("\"lectionary\":\"Thematic\""));
    }
}
