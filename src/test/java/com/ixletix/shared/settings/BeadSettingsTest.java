/*
 * Settings tests that need a paired bead. Each logs in through ToMain, pairs the bead, opens
 * settings item 4, and checks the beads screen, a reset of the bead, or the step goal. Results
 * come from the screen dump, the system clipboard and the bead's status through Bead.command.
 */
package com.ixletix.shared.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import androidx.test.core.app.ApplicationProvider;
import com.ixletix.Launch;
import com.ixletix.shared.health.ToMain;
import com.ixletix.stubs.bead.Bead;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Settings that need a paired bead (the bead stand-in's state lives in its JVM: a class of its own). */
@RunWith(RobolectricTestRunner.class)
public class BeadSettingsTest {

    private final Launch phone = new Launch();
    private final Context ctx = ApplicationProvider.getApplicationContext();

    @Test
    public void pairedBeadsStatusAndSerialCopy() throws Exception {
        ToMain.logInToMain(phone, "beads@example.com");
        ToMain.pairBead(phone);
        phone.run("tap bottom_navigation_bar_item_container 4", "tap beads_layout", "wait 1");
        String s = phone.screenText();
        assertTrue(s, s.contains("#ble_state 'Connected'") && s.contains("#txv_battery '80%'") && s.contains("#bead_version 'v3'"));
        phone.run("tap sn_layout");
        // The serial is shown in groups of four characters, while the copied text is checked
        // without spaces.
        assertTrue(phone.screenText(), phone.screenText().contains("'HMHX GWW0 0112 3001 C80J 01'"));
        // The Copy button is found by its string resource, so the tap follows whatever text that
        // resource holds.
        phone.run("tap " + ctx.getString(com.ixletix.R.string.Common_copy));
        assertEquals("HMHXGWW001123001C80J01", ((ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void resettingTheBeadErasesItsCountAndLeavesTheScreen() throws Exception {
        ToMain.logInToMain(phone, "reset@example.com");
        ToMain.pairBead(phone);
        // Setting the count to 7 first means the zero read after the reset reflects an actual
        // erase.
        phone.run("bead turn 7", "tap bottom_navigation_bar_item_container 4", "tap beads_layout", "wait 1");
        phone.run("tap reset_layout", "tap " + ctx.getString(com.ixletix.R.string.Settings_deleteDeviceData), "wait 2");
        assertTrue(Bead.command("bead status").contains("beads 0"));
        // After the reset the beads screen is left, so its reset row is no longer found.
        assertNull(phone.find("reset_layout"));
    }

    @Test
    public void goalSavedAndShownAgain() throws Exception {
        ToMain.logInToMain(phone, "goal@example.com");
        ToMain.pairBead(phone); // the goals go to the bead, which keeps them
        phone.run("tap bottom_navigation_bar_item_container 4", "tap goal_layout", "type txv_goal_step 150", "tap txv_goal_step_mins");
        assertTrue(phone.screenText().contains("#txv_goal_step '100'")); // minus stops at the least goal
        // Typing 12345 replaces the 100 left by the minus step before the calorie plus and the
        // save.
        phone.run("type txv_goal_step 12345", "tap txv_goal_cal_plus", "tap btn_save", "wait 5");
        assertTrue(phone.screenText().contains("#goal_layout"));
        phone.run("tap goal_layout");
        String s = phone.screenText();
        // The saved goal comes back with a thousands separator, so 12345 shows as 12,345.
        assertTrue(s, s.contains("#txv_goal_step '12,345'"));
    }
}
