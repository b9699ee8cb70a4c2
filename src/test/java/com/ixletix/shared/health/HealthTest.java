/*
 * Checks the health tab against walks posted straight to the server. ToMain first logs in a fresh
 * user and pairs a bead. walkOnServer posts with the stored auth token, so it must run after
 * toHealth; the tab then loads the walk when opened. The tests cover the day page, the date
 * picker, the statistics tabs with their record lists, and a month average that must leave out
 * another month's days.
 */
package com.ixletix.shared.health;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import androidx.recyclerview.widget.RecyclerView;
import com.ixletix.Launch;
import com.ixletix.shared.DIPreference;
import com.ixletix.shared.comm.base.CommAPI;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class HealthTest {

    private final Launch phone = new Launch();

    /** A walk the bead synced to the server earlier: half an hour from that day's 09:00. */
    private static void walkOnServer(int daysAgo, int steps, int kcal, int meters) throws Exception {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, -daysAgo);
        c.set(Calendar.HOUR_OF_DAY, 9);
        c.set(Calendar.MINUTE, 0);
        // Start time in epoch seconds, as the server form takes it.
        long start = c.getTimeInMillis() / 1000;
        // The form sends end as start plus 1800, the same half hour given as duration and
        // activity_time.
        HttpURLConnection h = (HttpURLConnection) new URL(CommAPI.getWokoutURL()).openConnection();
        h.setRequestMethod("POST");
        h.setDoOutput(true);
        h.getOutputStream().write(("auth_token=" + DIPreference.getInstance().getUserAuthToken() + "&start_timestamp=" + start
                + "&end_timestamp=" + (start + 1800) + "&steps=" + steps + "&kilocalories=" + kcal + "&distance=" + meters
                + "&duration=1800&activity_time=1800&mode=walk").getBytes("UTF-8"));
        // getResponseCode sends the request and waits for the reply; anything but 200 fails the
        // test here.
        assertEquals(200, h.getResponseCode());
    }

    /**
     * The order matters: a logged-in user is needed before the bead can be paired.
     */
    private void toHealth(String email) throws Exception {
        ToMain.logInToMain(phone, email);
        ToMain.pairBead(phone);
    }

    @Test
    public void dayRingsShowTheDaysWalkFromTheServer() throws Exception {
        toHealth("rings@example.com");
        walkOnServer(1, 2500, 120, 1800);
        phone.run("tap bottom_navigation_bar_item_container 3", "wait 2", "swipe viewpager back", "wait 1");
        // of the pager only the page on the screen shows
        String s = phone.screenText();
        // The expected label is today minus 86400000 ms, one day, formatted M/d.
        assertTrue(s, s.contains("#txv_day_displayname 'Yesterday'\n            AppCompatTextView #txv_date '"
                + new SimpleDateFormat("M/d").format(new Date(System.currentTimeMillis() - 86400000L)) + "'") && !s.contains("'Today'"));
        assertTrue(s, s.contains("#txv_steps '2,500'") && s.contains("#txv_calories '120'") && s.contains("#txv_meters '1,800'"));
        // the question over the screen takes a tap on the tabs beneath it
        phone.run("back", "tap bottom_navigation_bar_item_container 1");
        // The day page still shows yesterday after back and a tap on tab 1.
        assertTrue(phone.screenText().contains("#txv_day_displayname 'Yesterday'"));
    }

    @Test
    public void datePickerShowsThePickedDay() throws Exception {
        toHealth("picker@example.com");
        walkOnServer(2, 4321, 200, 3000);
        phone.run("tap bottom_navigation_bar_item_container 3", "wait 2", "tap date_layout");
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, 1);
        phone.run("date " + new SimpleDateFormat("yyyy-MM-dd").format(c.getTime())); // tomorrow: not offered, today stays picked
        // Tomorrow cannot be picked, so the picker stays on today's day of month.
        assertEquals(Calendar.getInstance().get(Calendar.DAY_OF_MONTH), ((DatePickerDialog) ShadowDialog.getLatestDialog()).getDatePicker().getDayOfMonth());
        // c was tomorrow, so minus 3 lands two days ago, the day walkOnServer(2, ...) posted.
        c.add(Calendar.DATE, -3);
        phone.run("date " + new SimpleDateFormat("yyyy-MM-dd").format(c.getTime()), "tap OK", "wait 2");
        String page = phone.screenText();
        // Calendar months start at 0, hence the +1 for the M/d label.
        assertTrue(page, page.contains("'" + (c.get(Calendar.MONTH) + 1) + "/" + c.get(Calendar.DAY_OF_MONTH) + "'"));
        assertTrue(page, page.contains("'4,321'"));
    }

    @Test
    public void statisticsByDayWeekMonthYearThenAllRecordsAndTheDaysRecords() throws Exception {
        toHealth("stats@example.com");
        walkOnServer(1, 2500, 120, 1800);
        phone.run("tap bottom_navigation_bar_item_container 3", "wait 2", "swipe viewpager back", "wait 1", "tap step_layout", "wait 0.5");
        String s = phone.screenText();
        assertTrue(s, s.contains("#txv_title 'Total'") && s.contains("#txv_date '" + new SimpleDateFormat("MMM d").format(new Date(System.currentTimeMillis() - 86400000L)) + "'"));
        // the statistics lie over the day's page: a tap there reaches them, not the page's calendar
        phone.run("tap date_layout");
        assertFalse(ShadowDialog.getLatestDialog() instanceof DatePickerDialog);
        // Indexed by tab: rows[0] is the day tab's title checked above, and the loop checks week,
        // month and year.
        String[] rows = {"Total", "Average", "Average", "Daily average"};
        for (int tab = 1; tab < 4; tab++) {
            ToMain.tapTab(phone, tab);
            s = phone.screenText();
            assertTrue(s, s.contains("#txv_title '" + rows[tab] + "'"));
        }
        phone.run("tap Show all data");
        s = phone.screenText();
        assertTrue(s, s.contains("AppCompatTextView #txv_value '" + new SimpleDateFormat("MMM d, yyyy").format(new Date(System.currentTimeMillis() - 86400000L)) + "'"));
        phone.run("tap recyclerview 1");
        ((RecyclerView) phone.find("recyclerview")).scrollToPosition(18);
        phone.run("wait 0.5");
        s = phone.screenText();
        // The record shows the walk's 2,500 steps at its 09:00 start.
        assertTrue(s, s.contains("#txv_title '2,500 steps'\n        AppCompatTextView #txv_value '09:00'"));
    }

    @Test
    public void monthAverageCountsOnlyThatMonthsDays() throws Exception {
        toHealth("month@example.com");
        Calendar first = Calendar.getInstance();
        // daysAgo = day of month minus 1 reaches the 1st of this month, and one more day reaches
        // the previous month's last day; on the 10th, that is 9 and 10 days back.
        int daysAgo = first.get(Calendar.DAY_OF_MONTH) - 1;
        walkOnServer(daysAgo + 1, 1000, 50, 800);
        walkOnServer(daysAgo, 3000, 150, 2400);
        phone.run("tap bottom_navigation_bar_item_container 3", "wait 2", "tap date_layout");
        phone.run("date " + new SimpleDateFormat("yyyy-MM-01").format(first.getTime()), "tap OK", "wait 2", "tap step_layout", "wait 0.5");
        ToMain.tapTab(phone, 2);
        // left_arrow moves the month tab to the previous month, whose average must be 1,000 alone,
        // without this month's 3,000.
        phone.run("tap left_arrow", "wait 1");
        String s = phone.screenText();
        assertTrue(s, s.contains("#txv_value '1,000 steps'"));
    }
}
