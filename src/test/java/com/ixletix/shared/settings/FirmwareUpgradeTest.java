package com.ixletix.shared.settings;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import androidx.test.core.app.ApplicationProvider;
import com.ixletix.Launch;
import com.ixletix.shared.health.ToMain;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The server offers firmware 4 to a bead that runs 3 (a class of its own: the server starts once a JVM). */
@RunWith(RobolectricTestRunner.class)
public class FirmwareUpgradeTest {

    private final Launch phone = new Launch();

    @Test
    public void newerFirmwareIsOfferedAndFetched() throws Exception {
        System.setProperty("ixletix.server.firmware", "4");
        ToMain.logInToMain(phone, "firmware@example.com");
        ToMain.pairBead(phone);
        ApplicationProvider.getApplicationContext().sendBroadcast(new Intent("com.ixletix.foregrounded"));
        phone.run("wait 1");
        assertTrue(phone.screenText().contains("'New firmware v4 is available for your beads.'"));
        phone.run("tap Update", "wait 1", "tap btn_update", "wait 3");
        // the file is fetched and the DFU service reads it, by the working directory: "/" on a phone, not here (README)
        String s = phone.screenText();
        assertTrue(s, s.contains("#alertTitle 'Firmware update failed'") && s.contains("#message 'DFU FILE ERROR(4098)'"));
        assertTrue(phone.find("btn_update").isEnabled());
    }
}
