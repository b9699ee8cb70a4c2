package com.ixletix.shared.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import com.ixletix.Launch;
import com.ixletix.shared.pair.Pairing;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SerialCopyTest {

    private final Launch phone = new Launch();

    @Test
    public void beadSettingsShowTheBeadAndCopyItsSerialNumber() throws Exception {
        Pairing.paired(phone, "serial@example.com");
        phone.run("tap Not now", "tap btn_gotit", "tap bottom_navigation_bar_item_container 4", "wait 2", "tap beads_layout", "wait 2");
        assertTrue(phone.screenText().contains("#ble_state 'Connected'") && phone.screenText().contains("#bead_version 'v3'"));
        phone.run("tap sn_layout", "tap Copy");
        ClipboardManager clipboard = (ClipboardManager) phone.top().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("HMHXGWW001123001C80J01", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
