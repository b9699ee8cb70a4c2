package com.ixletix.shared.main;

import static org.junit.Assert.assertTrue;

import androidx.test.core.app.ApplicationProvider;
import com.ixletix.Launch;
import com.ixletix.R;
import com.ixletix.Steps;
import com.ixletix.shared.DIPreference;
import com.ixletix.shared.pair.Pairing;
import java.util.Calendar;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StepsSyncTest {

    private final Launch phone = new Launch();

    @Test
    public void stepsWalkedWithTheBeadShowInTheHealthTabAndTheDailyReport() throws Exception {
        Pairing.paired(phone, "steps@example.com");
        phone.run("tap Not now", "tap btn_gotit", "bead walk 1234", "tap bottom_navigation_bar_item_container 3", "wait 6");
        assertTrue(phone.screenText().contains("#txv_steps '1,234'"));
        // the report's time has no setting (8:00) and the app checks it by the host's clock: it is set to now
        Calendar now = Calendar.getInstance();
        if (now.get(Calendar.SECOND) > 50) Thread.sleep(10000);
        now = Calendar.getInstance();
        DIPreference.getInstance().setNotifyDailyReopryTime(String.format("%d:%02d", now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE)));
        Steps.clockTo(phone, now);
        String s = phone.screenText();
        assertTrue(s, s.contains("notification: '" + ApplicationProvider.getApplicationContext().getString(R.string.Notification_dailyReportTitle) + "' 'Today: 1,234"));
    }
}
