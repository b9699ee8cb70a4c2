/*
 * Rosary tests run from the dashboard. Each logs a new user in, picks a rosary and its options,
 * and prays through every page with PraySteps.prayToTheEnd. Results come from dashboard labels,
 * the statistics screens, a chart marker read by reflection, and the test server's JSON for the
 * logged-in user. Two further tests check that back asks before stopping and that some rosaries
 * stay locked without paired beads.
 */
package com.ixletix.shared.pray;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;
import com.github.mikephil.charting.charts.BarLineChartBase;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.CandleEntry;
import com.ixletix.Launch;
import com.ixletix.Steps;
import com.ixletix.R;
import com.ixletix.shared.comm.base.CommAPI;
import java.lang.reflect.Field;
import java.util.Calendar;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PrayTest {

    private final Launch phone = new Launch();

    /**
     * Returns the text of the view with this id, and throws if the view is missing or is not a
     * TextView.
     */
    private String text(String id) {
        return ((TextView) phone.find(id)).getText().toString();
    }

    @Test
    public void praysARosaryToTheEndAndTheDashboardAndServerCountIt() throws Exception {
        phone.begin();
        Steps.reachMain(phone, "pray1@example.com", "Ann");
        assertTrue(text("remaining_mysteries").contains("Luminous"));
        // This is the count expected after one more rosary. For example, a label of 0 gives 1,
        // which is later matched on screen and as total_rosaries on the server.
        int prayed = Integer.parseInt(text("rosaries_prayed_value")) + 1;

        phone.run("tap Standard Rosary", "wait 0.5");
        phone.run("tap btn_gotit", "tap joyful_select_layout");
        phone.run("tap Luminous Mysteries", "wait 0.5");
        phone.run("tap music_select_layout");
        phone.run("tap Silence", "wait 0.5");
        assertEquals("Luminous Mysteries", text("joyful_select"));
        assertEquals("Silence", text("music_select"));
        phone.run("tap btn_start", "wait 1", "tap btn_gotit");
        // Returns how many audio pages were swiped past, and the standard rosary must include at
        // least one.
        assertTrue(PraySteps.prayToTheEnd(phone) > 0);
        assertTrue(phone.screenText().contains("#txv_time '"));

        phone.run("tap btn_close", "wait 1");
        assertEquals(String.valueOf(prayed), text("rosaries_prayed_value"));
        assertFalse(text("remaining_mysteries").contains("Luminous"));
        // A reading of 0sec would mean no prayer time was recorded.
        assertFalse(text("pray_value").equals("0sec"));
        // The trailing comma ends the number, so an expected 1 cannot match a total of 12.
        assertTrue(PraySteps.server(CommAPI.getRosaryStatisticsURL()).contains("\"total_rosaries\":" + prayed + ","));
        assertTrue(PraySteps.server(CommAPI.getRosaryProgressURL()).contains("\"luminous\":true"));
        String records = PraySteps.server(CommAPI.getMindfulnessesURL());
        assertTrue(records.contains("\"lectionary\":\"Standard\"") && records.contains("\"scripture\":\"Luminous Mysteries\""));
    }

    @Test
    public void statisticsShowAPrayedRosaryByDayAndYearAndInAllRecords() throws Exception {
        phone.begin();
        Steps.reachMain(phone, "pray2@example.com", "Ann");
        phone.run("tap Pandemic Rosary", "wait 0.5");
        // not today's mystery, which the other test, sharing the login, expects to remain
        phone.run("tap btn_gotit", "tap joyful_select_layout", "tap Glorious Mysteries", "wait 0.5");
        String mystery = text("joyful_select");
        phone.run("tap btn_start", "wait 1", "tap btn_gotit");
        PraySteps.prayToTheEnd(phone);
        phone.run("tap btn_close", "wait 1", "tap pray_layout1", "wait 1");
        assertTrue(phone.screenText().contains("'Total prayer time'"));

        // the day chart's marker over this hour's candle names this hour
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        Field f = BarLineChartBase.class.getDeclaredField("marker");
        f.setAccessible(true);
        MarkerView marker = (MarkerView) f.get(phone.find("range_chart"));
        // A candle at x = hour + 1 stands for this hour. At 14:xx the marker should read "14 -
        // 15", and at 23:xx the modulo gives "23 - 00".
        marker.refreshContent(new CandleEntry(hour + 1, 60, 0, 60, 0), null);
        assertEquals(String.format("%02d - %02d", hour, (hour + 1) % 24), ((TextView) marker.findViewById(R.id.tvXName)).getText().toString());

        phone.run("tap Year", "wait 0.5");
        assertTrue(phone.screenText().contains("'Average prayer time'"));
        phone.run("tap Show all data", "wait 0.5");
        // All records name the entry as the rosary and the mystery joined by a hyphen.
        assertTrue(phone.screenText().contains("'Pandemic Rosary-" + mystery + "'"));
    }

    @Test
    public void backWhilePrayingAsksBeforeStopping() throws Exception {
        phone.begin();
        Steps.reachMain(phone, "pray4@example.com", "Ann");
        phone.run("tap Standard Rosary", "wait 0.5", "tap btn_gotit", "tap music_select_layout", "tap Silence", "wait 0.5");
        phone.run("tap btn_start", "wait 1", "tap btn_gotit", "back");
        // The first back asks the question instead of leaving.
        assertTrue(phone.screenText().contains("'Do you want to stop praying?'"));
        phone.run("back"); // the question goes first, the prayer stays
        assertFalse(phone.screenText().contains("'Do you want to stop praying?'"));
        assertTrue(phone.top() instanceof PrayActivity);
    }

    @Test
    public void lockedRosariesAskForPairedBeads() throws Exception {
        phone.begin();
        Steps.reachMain(phone, "pray3@example.com", "Ann");
        phone.run("tap Contemplative Rosary", "wait 0.5");
        assertTrue(phone.screenText().contains("Pair your beads to unlock all the rosaries."));
        // The lock message appears and the pray screen does not open.
        assertFalse(phone.top() instanceof PrayActivity);
    }
}
