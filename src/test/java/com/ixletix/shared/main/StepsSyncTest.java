package com.ixletix.shared.main;

import static org.junit.Assert.assertTrue;

import com.ixletix.Launch;
import com.ixletix.shared.pair.Pairing;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StepsSyncTest {

    private final Launch phone = new Launch();

    @Test
    public void stepsWalkedWithTheBeadShowInTheHealthTab() throws Exception {
        Pairing.paired(phone, "steps@example.com");
        phone.run("tap Not now", "tap btn_gotit", "bead walk 1234", "tap bottom_navigation_bar_item_container 3", "wait 6");
        assertTrue(phone.screenText().contains("#txv_steps '1,234'"));
    }
}
