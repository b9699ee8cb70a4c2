/*
 * Checks that the app passes a phone call's ring and its end to the paired bead. Bead.command
 * reads the bead's status after each step: "call notice 1" after the ring, "call notice 3" after
 * the end.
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
public class PhoneCallTest {

    private final Launch phone = new Launch();

    @Test
    public void theBeadHearsOfACallAndOfItsEnd() throws Exception {
        Pairing.paired(phone, "call@example.com");
        phone.run("call ring", "wait 2");
        assertTrue(Bead.command("bead status").contains("call notice 1"));
        phone.run("call end", "wait 2");
        assertTrue(Bead.command("bead status").contains("call notice 3"));
    }
}
