/*
 * Drives the app through a full firmware upgrade. It has the server offer firmware 4, logs in,
 * pairs a bead, and foregrounds the app to get the upgrade notice. During the transfer it records
 * the progress bar on each step, then waits for the up-to-date message. It checks that the update
 * screen, the bead itself and the beads page all report v4, and that a later foreground event
 * shows no new firmware notice.
 */
package com.ixletix.shared.settings;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ProgressBar;
import androidx.test.core.app.ApplicationProvider;
import com.ixletix.Launch;
import com.ixletix.shared.health.ToMain;
import com.ixletix.stubs.bead.Bead;
import java.util.Set;
import java.util.TreeSet;
import no.nordicsemi.android.dfu.DfuProgressListenerAdapter;
import no.nordicsemi.android.dfu.DfuServiceListenerHelper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The server offers firmware 4 to a bead that runs 3 (a class of its own: the server starts once a JVM). */
@RunWith(RobolectricTestRunner.class)
public class FirmwareUpgradeTest {

    private final Launch phone = new Launch();

    @Test
    public void newerFirmwareIsOfferedAndInstalled() throws Exception {
        // Set before any step that reaches the server, so the offer of version 4 is in place from
        // the first request.
        System.setProperty("ixletix.server.firmware", "4");
        ToMain.logInToMain(phone, "firmware@example.com");
        ToMain.pairBead(phone);
        // The upgrade notice asserted below only appears after this foreground broadcast and a
        // one-second wait.
        ApplicationProvider.getApplicationContext().sendBroadcast(new Intent("com.ixletix.foregrounded"));
        phone.run("wait 1");
        assertTrue(phone.screenText().contains("'New firmware v4 is available for your beads.'"));
        // the bar as the app sets it on each step of the transfer (the app's listener hears each step first)
        Set<Integer> bar = new TreeSet<>();
        // Filtered to the bead's address; on each progress event it reads the app's bar, so the
        // TreeSet keeps each distinct value once, in ascending order.
        DfuServiceListenerHelper.registerProgressListener(ApplicationProvider.getApplicationContext(), new DfuProgressListenerAdapter() {
            @Override
            public void onProgressChanged(String address, int percent, float speed, float avgSpeed, int part, int parts) {
                bar.add(((ProgressBar) phone.find("progress_dfu")).getProgress());
            }
        }, Bead.MAC);
        phone.run("tap Update", "wait 3", "tap btn_update");
        // Polls for up to thirty one-second waits and stops as soon as "up to date" shows; if it
        // never does, the assertions below fail.
        for (int i = 0; i < 30 && !phone.screenText().contains("up to date"); i++) phone.run("wait 1");
        // The set counts distinct bar values, so more than 10 means the bar passed through many
        // steps between 20 and 100 rather than jumping; on failure the message lists them.
        assertTrue(bar.toString(), bar.contains(20) && bar.contains(100) && bar.size() > 10);
        assertTrue(phone.screenText(), phone.screenText().contains("#bead_version 'v4\nYour beads are up to date.'"));
        // The bead's status line reports the version it now runs.
        assertTrue(Bead.command("bead status").contains("firmware 4"));
        // Back out, open the fifth bottom tab and the beads page, which must also read v4.
        phone.run("back", "tap bottom_navigation_bar_item_container 4", "tap beads_layout", "wait 1");
        assertTrue(phone.screenText(), phone.screenText().contains("#bead_version 'v4'"));
        // A second foreground event after the upgrade must not bring the notice back.
        ApplicationProvider.getApplicationContext().sendBroadcast(new Intent("com.ixletix.foregrounded"));
        phone.run("wait 1");
        assertFalse(phone.screenText(), phone.screenText().contains("New firmware"));
    }
}
