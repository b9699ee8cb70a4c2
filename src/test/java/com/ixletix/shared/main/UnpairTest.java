/*
 * Robolectric tests that pair a bead through the app, set its count with "bead turn 7", open the
 * beads settings and unpair. Each test checks the unpaired screen, then reads the bead's state
 * with Bead.command. Choosing Delete data should leave the bead unpaired at zero, and Keep data
 * should leave it unpaired still holding the seven.
 */
package com.ixletix.shared.main;

import static org.junit.Assert.assertTrue;

import com.ixletix.Launch;
import com.ixletix.shared.pair.Pairing;
import com.ixletix.stubs.bead.Bead;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UnpairTest {

    private final Launch phone = new Launch();

    @Test
    public void unpairingInSettingsErasesAndReleasesTheBead() throws Exception {
        Pairing.paired(phone, "unpair@example.com");
        // The 7 set here is the number the keep-data test later expects back as "beads 7", so the
        // two tests can tell an erased count from a kept one.
        phone.run("bead turn 7", "tap Not now", "tap btn_gotit", "tap bottom_navigation_bar_item_container 4", "wait 2",
                "tap beads_layout", "wait 2", "tap unpair_layout");
        phone.run("tap Unpair", "tap Delete data", "wait 3");
        assertTrue(phone.screenText().contains("#bead_unpaired_layout"));
        String bead = Bead.command("bead status");
        assertTrue(bead.contains("not paired") && bead.contains("beads 0"));
    }

    @Test
    public void unpairingKeepingDataLeavesTheBeadsCountOnTheBead() throws Exception {
        Pairing.paired(phone, "keep@example.com");
        phone.run("bead turn 7", "tap Not now", "tap btn_gotit", "tap bottom_navigation_bar_item_container 4", "wait 2",
                "tap beads_layout", "wait 2", "tap unpair_layout", "tap Unpair", "tap Keep data", "wait 3");
        assertTrue(phone.screenText().contains("#bead_unpaired_layout"));
        String bead = Bead.command("bead status");
        // Passing the status as the message puts the bead's full answer in the failure report.
        assertTrue(bead, bead.contains("not paired") && bead.contains("beads 7"));
    }
}
