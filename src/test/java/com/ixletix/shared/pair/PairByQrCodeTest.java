/*
 * Pairs a bead by the code the camera reads. The bead starts away, and the user opens the camera
 * from the cannot-find path. "bead show" then presents the code, which should fill the code field
 * with the full serial, and pairing should reach the save screen.
 */
package com.ixletix.shared.pair;

import static org.junit.Assert.assertTrue;

import com.ixletix.Launch;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PairByQrCodeTest {

    private final Launch phone = new Launch();

    @Test
    public void pairsTheBeadByTheCodeItsCameraReads() throws Exception {
        phone.begin();
        phone.run("bead away");
        Pairing.toPairing(phone, "qr@example.com");
        phone.run("wait 3", "tap txv_cannot_find", "bead near", "tap camera", "wait 1");
        phone.run("bead show", "wait 1");
        assertTrue(phone.screenText().contains("#edit_sn_code 'HMHXGWW001123001C80J01'"));
        phone.run("tap btn_pair", "wait 8");
        assertTrue(phone.screenText().contains("#btn_save"));
    }
}
