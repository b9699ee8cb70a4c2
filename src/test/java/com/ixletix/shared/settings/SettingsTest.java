/*
 * Drives the settings pages after logging in with a fresh email per test. It covers reminder
 * settings with no bead paired, and health profile edits checked both on screen and in the
 * server's record. It also has morning and evening prayer reminders fire when the clock step
 * reaches the picked time, and pages through the gesture guide. Two helpers count what is
 * scheduled afterwards. One counts alarms aimed at the morning receiver; the other counts evening
 * work items still enqueued under their tag.
 */
package com.ixletix.shared.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.widget.NumberPicker;
import androidx.test.core.app.ApplicationProvider;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import com.ixletix.Launch;
import com.ixletix.shared.DIPreference;
import com.ixletix.shared.beads.notifications.PrayMorningNotifyReceiver;
import com.ixletix.shared.comm.base.CommAPI;
import com.ixletix.shared.health.ToMain;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private final Launch phone = new Launch();
    private final Context ctx = ApplicationProvider.getApplicationContext();

    /**
     * Every test enters through this: log in as the given account, then tap the fifth bottom tab.
     */
    private void toSettings(String email) throws Exception {
        ToMain.logInToMain(phone, email);
        phone.run("tap bottom_navigation_bar_item_container 4");
    }

    @Test
    public void remindersWithoutBeadKeepPhoneSettingsAndRefuseBeadOnes() throws Exception {
        toSettings("remind@example.com");
        phone.run("tap reminder_layout", "tap period_layout");
        // The wheel itself is found as the parent of its inner input view.
        NumberPicker wheel = (NumberPicker) phone.find("numberpicker_input").getParent();
        wheel.setValue(3);
        // The label is read back from the picker so the assertion matches whatever text it
        // displays at index 3.
        String twoHours = wheel.getDisplayedValues()[3];
        // The first toggle must stay off and the second turn on; with no bead paired the app shows
        // the error string checked last.
        phone.run("tap OK", "tap incoming_call_layout", "tap goal_achieve_layout");
        String s = phone.screenText();
        assertTrue(s, s.contains("#period_time '" + twoHours + "'"));
        assertTrue(s, s.contains("#incoming_call_switch [off]"));
        assertTrue(s, s.contains("#goal_achieve_switch [on]"));
        // Resolved through the context, so the check uses the app's own wording.
        assertTrue(s, s.contains(ctx.getString(com.ixletix.R.string.Error_11_10)));
    }

    @Test
    public void healthProfileChangesAreKept() throws Exception {
        toSettings("profile@example.com");
        phone.run("tap profile_layout", "tap btn_edit");
        phone.run("tap txv_weight", "turn 75kg", "tap Confirm", "tap txv_height", "turn 175cm", "tap Confirm");
        phone.run("tap txv_gender", "turn Male", "tap Confirm");
        // Saving needs the two-second wait before reopening the editor, which must show the stored
        // values.
        phone.run("tap txv_birth", "date 1985-03-07", "tap Confirm", "tap btn_save", "wait 2", "tap btn_edit");
        String s = phone.screenText();
        assertTrue(s, s.contains("'75kg'") && s.contains("'175cm'") && s.contains("'Male'") && s.contains("'Mar 7, 1985'"));
        // Fetches the profile directly from the server with the stored auth token, so the check
        // does not depend on what the app shows.
        String server = new String(new URL(CommAPI.getMeInfoURL() + "?auth_token=" + DIPreference.getInstance().getUserAuthToken()).openStream().readAllBytes());
        // The server returns the measures as decimals; the birthday is only matched at its start.
        assertTrue(server, server.contains("\"weight\":75.0") && server.contains("\"height\":175.0") && server.contains("\"birthday\":\"1985-03-07"));
    }

    /** On the notifications page: picks the current minute for the morning or evening prayer, as the user turns the picker. */
    private Calendar pickNow(String row) throws Exception {
        // Late in a minute it waits ten seconds so the minute cannot roll over before the picker
        // is set; e.g. at 12:04:55 it rereads the clock at 12:05:05 and picks 12:05.
        Calendar now = Calendar.getInstance();
        if (now.get(Calendar.SECOND) > 50) Thread.sleep(10000);
        now = Calendar.getInstance();
        // Tapping the row opens the time dialog, whose hour and minute are then set directly.
        phone.run("tap " + row);
        ((TimePickerDialog) ShadowDialog.getLatestDialog()).updateTime(now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE));
        phone.run("tap OK");
        return now;
    }

    @Test
    public void morningReminderShowsWhenTheClockReachesItsTime() throws Exception {
        toSettings("morning@example.com");
        // The mode toggle switches the dialog to typed input, so 7 and 30 are entered as text.
        phone.run("tap notifications_layout", "tap morning_time_layout", "tap toggle_mode", "type input_hour 7", "type input_minute 30", "tap OK");
        assertTrue(phone.screenText().contains("#morning_time_txv '7:30 AM'"));
        // At 07:30 a notification with an empty title and the morning body text must be shown.
        phone.run("clock 07:30");
        String s = phone.screenText();
        assertTrue(s, s.contains("notification: '' '" + ctx.getString(com.ixletix.R.string.Notification_morningPrayBody) + "'"));
        // a new time replaces the alarm the receiver armed for the next day
        pickNow("morning_time_layout");
        // Exactly one morning alarm remains after the new pick, so the new time replaced the one
        // armed for the next day.
        assertEquals(1, morningAlarms(shadowOf((AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE))).size());
    }

    /**
     * Keeps the scheduled alarms whose pending intent targets the morning receiver class; intents
     * with no explicit component are skipped.
     */
    private static List<ShadowAlarmManager.ScheduledAlarm> morningAlarms(ShadowAlarmManager alarms) {
        List<ShadowAlarmManager.ScheduledAlarm> morning = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm a : alarms.getScheduledAlarms()) {
            Intent i = shadowOf(a.operation).getSavedIntent();
            if (i.getComponent() != null && i.getComponent().getClassName().equals(PrayMorningNotifyReceiver.class.getName())) morning.add(a);
        }
        return morning;
    }

    @Test
    public void eveningReminderShowsAndItsWorkerQueuesTheNextDay() throws Exception {
        toSettings("worker@example.com");
        phone.run("tap notifications_layout");
        Calendar now = pickNow("evening_time_layout");
        WorkManager wm = WorkManager.getInstance(ctx);
        // The evening work queued for the picked time, remembered to compare with what follows.
        WorkInfo first = queued(wm).get(0);
        // Zero-padded to match the clock step, e.g. 9:05 becomes "clock 09:05".
        phone.run(String.format("clock %02d:%02d", now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE)));
        String s = phone.screenText();
        assertTrue(s, s.contains("notification: '' '" + ctx.getString(com.ixletix.R.string.Notification_eveningPrayBody) + "'"));
        List<WorkInfo> next = queued(wm);
        // After firing there must be exactly one enqueued item, and a different one from before:
        // the next day's work.
        assertEquals(1, next.size());
        assertNotEquals(first.getId(), next.get(0).getId());
    }

    private static List<WorkInfo> queued(WorkManager wm) throws Exception {
        List<WorkInfo> queued = new ArrayList<>();
        // The tag query returns a future, which get() waits on; only ENQUEUED items count, so ones
        // that ran or were cancelled drop out.
        for (WorkInfo w : wm.getWorkInfosByTag("PRAY_EVENING_TAG").get()) if (w.getState() == WorkInfo.State.ENQUEUED) queued.add(w);
        return queued;
    }

    @Test
    public void gestureGuideShowsTheGestures() throws Exception {
        toSettings("guide@example.com");
        phone.run("tap gesture_guide_layout");
        String s = phone.screenText();
        // The first page shows the turning gesture and not the cross; after a swipe the cross
        // appears.
        assertTrue(s, s.contains("#txv_content 'Turn the beads") && !s.contains("'Make the sign of the cross"));
        phone.run("swipe viewpager");
        s = phone.screenText();
        assertTrue(s, s.contains("#txv_content 'Make the sign of the cross"));
    }
}
