package com.ixletix.shared.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.test.core.app.ApplicationProvider;
import com.ixletix.Launch;
import com.ixletix.R;
import com.ixletix.shared.beads.SettingCommand;
import com.ixletix.shared.pair.Pairing;
import java.util.Date;
import java.util.TimeZone;
import jalrivan.com.core.enumeration.CommandKit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StepsSyncTest {

    private final Launch phone = new Launch();

    @Test
    public void stepsWalkedWithTheBeadShowInTheHealthTabAndTheDailyReport() throws Exception {
        Pairing.paired(phone, "steps@example.com");
        // the daily report comes at 8:00 (it has no setting): the steps are walked just before
        phone.run("tap Not now", "tap btn_gotit", "clock 07:58", "bead walk 1234", "tap bottom_navigation_bar_item_container 3", "wait 6");
        assertTrue(phone.screenText().contains("#txv_steps '1,234'"));
        phone.run("clock 08:00");
        String report = "notification: '" + ApplicationProvider.getApplicationContext().getString(R.string.Notification_dailyReportTitle) + "' 'Today: ";
        String s = phone.screenText();
        assertTrue(s, s.contains(report + "1,234"));
        // the bead's clock runs on with the phone's: what is walked after the phone's midnight counts into its new day
        phone.run("clock 00:30", "bead walk 700", "wait 3", "clock 08:00");
        s = phone.screenText();
        assertTrue(s, s.contains(report + "700 steps"));
    }

    @Test
    public void theBeadsClockIsSetWithTheZonesDaylightSaving() {
        // one of the two keeps daylight saving on any day of the year
        TimeZone zone = TimeZone.getTimeZone("Europe/Berlin");
        if (!zone.inDaylightTime(new Date())) zone = TimeZone.getTimeZone("Australia/Sydney");
        TimeZone host = TimeZone.getDefault();
        TimeZone.setDefault(zone);
        try {
            byte[] frame = SettingCommand.build(CommandKit.SettingTime).getCommand();
            assertEquals(zone.getOffset(System.currentTimeMillis()) / 3600000, frame[7]); // after the kit, its key and the time
        } finally {
            TimeZone.setDefault(host);
        }
    }
}
