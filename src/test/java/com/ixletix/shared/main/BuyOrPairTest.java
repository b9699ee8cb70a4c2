/*
 * With the bead out of reach, a new user skips pairing. A tap on the dashboard's battery then
 * offers to buy or pair beads, and choosing to pair with the bead brought near shows its serial
 * number.
 */
package com.ixletix.shared.main;

import static org.junit.Assert.assertTrue;

import com.ixletix.Launch;
import com.ixletix.shared.pair.Pairing;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BuyOrPairTest {

    private final Launch phone = new Launch();

    @Test
    public void anUnpairedUserIsOfferedToBuyOrPairBeads() throws Exception {
        phone.begin();
        // Keeps the bead out of reach, so pairing has nothing to find and is skipped.
        phone.run("bead away");
        Pairing.toPairing(phone, "unpaired@example.com");
        phone.run("wait 1", "tap btn_skip", "wait 2", "tap Not now", "tap btn_gotit", "tap battery");
        String dialog = phone.screenText();
        assertTrue(dialog.contains("'No beads paired'") && dialog.contains("'Buy here'") && dialog.contains("'Pair now'"));
        phone.run("tap Pair now", "bead near", "wait 3");
        // The serial text the paired bead reports.
        assertTrue(phone.screenText().contains("#txv_sn 'HMHXGWW001123001C80J01'"));
    }
}
