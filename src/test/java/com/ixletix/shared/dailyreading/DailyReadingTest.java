/*
 * Follows one daily reading from start to finish. The user opens it from the full list on a
 * rotated screen and reads it to the end. The server's mindfulness records are then fetched over
 * HTTP with the auth token to confirm the session was saved with its mode, reading date and
 * moment. Last, the list's calendar jump must scroll to a date six days back that was not on
 * screen before.
 */
package com.ixletix.shared.dailyreading;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;
import com.ixletix.Launch;
import com.ixletix.Steps;
import com.ixletix.shared.DIPreference;
import com.ixletix.shared.comm.base.CommAPI;
import com.ixletix.shared.main.MainActivity;
import com.ixletix.shared.utilities.DateHelper;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DailyReadingTest {

    private final Launch phone = new Launch();

    @Test
    public void aDailyReadingReadToTheEndIsSavedOnTheServerUnderItsDate() throws Exception {
        phone.begin();
        Steps.reachMain(phone, "reading1@example.com", "Ann");
        phone.run("wait 3"); // today's readings and the week's come in
        String s = phone.screenText();
        assertTrue(s, s.contains("#txv_title 'Morning'") && s.contains("#txv_title 'Night'"));

        // all readings, by date: today's three, then yesterday's
        String yesterday = LocalDate.now().minusDays(1).toString();
        // LocalDate's ISO text is both the key getLocalMdFromShortKey turns into the month-day
        // label and the reading_date the server records carry.
        String day = DateHelper.shared().getLocalMdFromShortKey(yesterday);
        phone.run("tap daily_readings_more", "wait 1");
        assertTrue(phone.screenText().contains("#txv_title '" + day + "'"));
        phone.run("tap recyclerview 4", "wait 1", "rotate"); // the reading stays on a turned phone
        s = phone.screenText();
        assertTrue(s, s.contains("#txv_value '" + day + "'") && s.contains("#txv_detail 'Lord, at the start of this day"));

        // The second press, after the reading plays, ends the session; #txv_time then shows its
        // summary.
        phone.run("tap btn_start_pray", "wait 3", "tap btn_start_pray", "wait 2");
        assertTrue(phone.screenText().contains("#txv_time '"));
        String records;
        // A plain GET with the token in the query returns the user's records as JSON text.
        try (InputStream in = new URL(CommAPI.getMindfulnessesURL() + "?auth_token=" + DIPreference.getInstance().getUserAuthToken()).openStream()) {
            records = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        assertTrue(records, records.contains("\"mode\":\"daily_reading\"") && records.contains("\"reading_date\":\"" + yesterday + "\"")
                && records.contains("\"reading_moment\":\"morning\""));

        phone.run("tap btn_close", "wait 1");
        assertTrue(phone.top() instanceof MainActivity);
        // Anything but "0sec" shows the finished reading was added to the dashboard's prayer time.
        assertFalse(((TextView) phone.find("pray_value")).getText().toString().equals("0sec"));

        // the calendar's date with readings (the week's first, below the shown ones) scrolls the list to it
        String first = "#txv_title '" + DateHelper.shared().getLocalMdFromShortKey(LocalDate.now().minusDays(6).toString()) + "'";
        phone.run("tap daily_readings_more", "wait 1");
        // Checked first so that finding the label afterwards can only come from the jump.
        assertFalse(phone.screenText().contains(first));
        phone.run("tap btn_jump_to", "date " + LocalDate.now().minusDays(6), "tap OK", "wait 1");
        assertTrue(phone.screenText().contains(first));
    }
}
