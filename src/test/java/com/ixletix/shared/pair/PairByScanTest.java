/*
 * Pairs the bead found by scan, with the bead near from launch. The scan shows its serial, Send
 * pairs it, Save leads to MainActivity, and the bead then reports itself linked and paired.
 */
package com.ixletix.shared.pair;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixletix.Launch;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PairByScanTest {

    private final Launch phone = new Launch();

    @Test
    public void pairsTheBeadTheScanFinds() throws Exception {
        phone.begin();
        Pairing.toPairing(phone, "scan@example.com");
        phone.run("wait 3");
        assertTrue(phone.screenText().contains("#txv_sn 'HMHXGWW001123001C80J01'"));
        // The eight-second wait lets pairing finish before the save screen is checked.
        phone.run("tap btn_send", "wait 8");
        assertTrue(phone.screenText().contains("#btn_save"));
        phone.run("tap btn_save", "wait 3");
        assertEquals("MainActivity", phone.top().getClass().getSimpleName());
        assertTrue(com.ixletix.stubs.bead.Bead.command("bead status").contains("linked, paired"));
    }
}
