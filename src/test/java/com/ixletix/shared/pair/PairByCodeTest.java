/*
 * Pairs a bead by typing its serial. The bead starts away, so the scan finds nothing and the user
 * takes the cannot-find path, and only then is the bead brought near. A nine-character code must
 * not start pairing, while the full 22-character code reaches the save screen and leaves the bead
 * linked and paired.
 */
package com.ixletix.shared.pair;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixletix.Launch;
import com.ixletix.stubs.bead.Bead;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PairByCodeTest {

    private final Launch phone = new Launch();

    @Test
    public void pairsTheBeadByItsTypedCode() throws Exception {
        phone.begin();
        phone.run("bead away");
        Pairing.toPairing(phone, "code@example.com");
        phone.run("wait 3", "tap txv_cannot_find", "bead near");
        phone.run("type edit_sn_code HMHXGWW00", "tap btn_pair");
        assertFalse(phone.screenText().contains("Pairing…")); // a short code keeps Pair off, as a finger finds it
        phone.run("type edit_sn_code HMHXGWW001123001C80J01", "tap btn_pair", "wait 8");
        assertTrue(phone.screenText().contains("#btn_save"));
        assertTrue(Bead.command("bead status").contains("linked, paired"));
    }
}
