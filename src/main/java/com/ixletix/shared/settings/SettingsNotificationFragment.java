/*
 * Shows and edits notification settings: a goal-achieved switch, a prayer-reminder switch, and the
 * morning and evening reminder times. Stored values come from DIPreference. The two times are
 * parsed once into Date fields when the fragment is constructed, shown as text, and updated in
 * place after each pick. Every change is written straight back to DIPreference, and a new time
 * also re-arms its alarm through BeadsNotifyManager. Toggling the reminder shows or hides both
 * time rows and reports an app event through CommManager. Tapping a whole row flips its switch, so
 * rows and switches share one change path.
 */
package com.ixletix.shared.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import com.ixletix.R;
import com.ixletix.shared.DIPreference;
import com.ixletix.shared.base.BaseFragment;
import com.ixletix.shared.beads.notifications.BeadsNotifyManager;
import com.ixletix.shared.comm.CommManager;
import com.ixletix.shared.main.MainActivity;
import com.ixletix.shared.utilities.DateHelper;
import com.ixletix.shared.utilities.Logger;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import zk.android.networking.Request;
import zk.android.networking.RequestError;

public class SettingsNotificationFragment extends BaseFragment {

    private View rootView;
    private View morningView;
    private TextView morningTxv;
    private View eveningView;
    private TextView eveningTxv;

    private SwitchCompat goalAchieveSw;
    private View goalAchieveView;

    private SwitchCompat prayReminderSw;
    private View prayReminderView;

    /**
     * Holds the localized AM and PM labels, which are added in onCreateView.
     */
    ArrayList<String> aList = new ArrayList<String>();

    /**
     * Zero-padded picker labels built in onCreateView: hours "01" to "12" and minutes "01" to
     * "59".
     */
    final ArrayList<String> hourList = new ArrayList<>();
    final ArrayList<String> minList = new ArrayList<>();

    /**
     * Field initializers run at construction, so both times are read from preferences once per
     * instance. The time callbacks then overwrite these Date objects in place, so the picker
     * reopens at the latest choice.
     */
    Date morningTime =  DateHelper.formatHHmm(DIPreference.getInstance().getNotifyMorningTime());
    Date eveningTime =  DateHelper.formatHHmm(DIPreference.getInstance().getNotifyEveningTime());

    private View morningTimeView;
    private View eveningTimeView;

    public SettingsNotificationFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        rootView = super.onCreateView(inflater, container, savedInstanceState);

        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_settings_notification, container, false);
        }
        // Consume touches so they don't reach the views underneath
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });

        morningView = rootView.findViewById(R.id.morning_time_layout);
        morningTxv = rootView.findViewById(R.id.morning_time_txv);
        eveningView = rootView.findViewById(R.id.evening_time_layout);
        eveningTxv = rootView.findViewById(R.id.evening_time_txv);
        toolbar = rootView.findViewById(R.id.toolbar);

        // These look up the same ids as morningView and eveningView, so the rows hidden when
        // reminders are off are the same rows that open the time picker.
        morningTimeView = rootView.findViewById(R.id.morning_time_layout);
        eveningTimeView = rootView.findViewById(R.id.evening_time_layout);

        goalAchieveView = rootView.findViewById(R.id.goal_achieve_layout);
        goalAchieveSw = rootView.findViewById(R.id.goal_achieve_switch);

        prayReminderView = rootView.findViewById(R.id.pray_reminder_layout);
        prayReminderSw = rootView.findViewById(R.id.pray_reminder_switch);

        ((MainActivity)getActivity()).getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().onBackPressed();
            }
        });
        toolbar.setNavigationIcon(getBackIcon());

        aList.add(getString(R.string.Common_am));
        aList.add(getString(R.string.Common_pm));

        for (int i = 1; i <= 12; i++) {
            // String.format("%02d", 7) gives "07"; the empty-string prefix does not change the
            // result.
            hourList.add(""+String.format("%02d", i));
        }

        for (int i = 1; i <= 59; i++) {
            minList.add(""+String.format("%02d", i));
        }

        // Shows the stored times before any pick, formatted by DateHelper to hour and minute.
        morningTxv.setText(DateHelper.shared().formatDateStringOnlyHourMinute(morningTime));
        eveningTxv.setText(DateHelper.shared().formatDateStringOnlyHourMinute(eveningTime));

        morningView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The inherited askTimeOptions is seeded with the current morningTime hour and
                // minute and reports the pick through completion.
                askTimeOptions(new OnTimeCallback() {
                    @Override
                    public void completion(int Hour, int minute) {
                        // Builds today's date at the chosen hour and minute, while seconds and
                        // milliseconds keep the values from the moment of the pick. Example:
                        // picking 6 and 45 gives today at 06:45.
                        Calendar c = Calendar.getInstance();
                        c.setTime(new Date());
                        c.set(Calendar.HOUR_OF_DAY, Hour);
                        c.set(Calendar.MINUTE, minute);
                        morningTime.setTime(c.getTimeInMillis());
                        // The preference write, label update and alarm setup are posted to
                        // baseHandler and skipped when the fragment is no longer added, so a late
                        // callback does not touch a detached view.
                        baseHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (isAdded()) {
                                    DIPreference.getInstance().setNotifyMorningTime(DateHelper.getStringHHmm(c.getTime()));
                                    morningTxv.setText(DateHelper.shared().formatDateStringOnlyHourMinute(c.getTime()));
                                    // Runs after the new time is stored, so the alarm is set up
                                    // once the preference already holds the pick.
                                    BeadsNotifyManager.shared().setupPrayMorningNotifyAlarm();
                                }
                            }
                        });
                    }
                }, morningTime.getHours(), morningTime.getMinutes());
            }
        });

        eveningView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same flow as the morning row, but it writes the evening preference and sets up
                // the evening alarm.
                askTimeOptions(new OnTimeCallback() {
                    @Override
                    public void completion(int Hour, int minute) {
                        Calendar c = Calendar.getInstance();
                        c.setTime(new Date());
                        c.set(Calendar.HOUR_OF_DAY, Hour);
                        c.set(Calendar.MINUTE, minute);
                        eveningTime.setTime(c.getTimeInMillis());
                        baseHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (isAdded()) {
                                    DIPreference.getInstance().setNotifyEveningTime(DateHelper.getStringHHmm(c.getTime()));
                                    eveningTxv.setText(DateHelper.shared().formatDateStringOnlyHourMinute(c.getTime()));
                                    BeadsNotifyManager.shared().setupPrayEveningNotifyAlarm();
                                }
                            }
                        });

                    }
                }, eveningTime.getHours(), eveningTime.getMinutes());
            }
        });

        // Row taps are routed to the switches, so they reach the same change listeners set below.
        goalAchieveView.setOnClickListener(goalAchieveClick);
        prayReminderView.setOnClickListener(prayReminderClick);


        // Both switches are set before their listeners are attached, so loading the stored state
        // neither writes preferences back nor sends an app event.
        goalAchieveSw.setChecked(DIPreference.getInstance().isNotifyGoalAchieve());

        prayReminderSw.setChecked(DIPreference.getInstance().isNotifyPrayReminder());

        // Time rows show only while the reminder is on, which matches what the reminder listener
        // does on each toggle.
        if (prayReminderSw.isChecked()) {
            morningTimeView.setVisibility(View.VISIBLE);
            eveningTimeView.setVisibility(View.VISIBLE);
        } else {
            morningTimeView.setVisibility(View.GONE);
            eveningTimeView.setVisibility(View.GONE);
        }

        goalAchieveSw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                DIPreference.getInstance().setNotifyGoalAchieve(isChecked);

            }
        });

        prayReminderSw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The flag is stored first. The rows and the event name then follow the new state:
                // "pray_reminder_1" when on and "pray_reminder_0" when off.
                DIPreference.getInstance().setNotifyPrayReminder(isChecked);
                final String name;
                if (isChecked) {
                    morningTimeView.setVisibility(View.VISIBLE);
                    eveningTimeView.setVisibility(View.VISIBLE);
                    name = "pray_reminder_1";
                } else {
                    morningTimeView.setVisibility(View.GONE);
                    eveningTimeView.setVisibility(View.GONE);
                    name = "pray_reminder_0";
                }
                // The event is sent on every toggle; only a successful request is logged, and a
                // failed one is ignored.
                CommManager.getInstance().addAppEvent(name, new Request.RequestListener() {
                    @Override
                    public void onStart(Request request) {

                    }

                    @Override
                    public void onSuccess(Request request, Object object) {
                        Logger.e("SettingNotificationFragment onCheckedChanged addAppEvent("+name+")");
                    }

                    @Override
                    public void onFail(Request request, RequestError error) {

                    }

                    @Override
                    public void onEnd(Request request) {

                    }
                });
            }
        });

        return rootView;
    }

    /**
     * Flips the switch, which fires its change listener and so stores the new value. goalAchieveSw
     * is read only at click time, after onCreateView has assigned it.
     */
    private View.OnClickListener goalAchieveClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            goalAchieveSw.setChecked(!goalAchieveSw.isChecked());
        }
    };


    /**
     * Like goalAchieveClick, toggling the switch also runs the reminder listener, which updates
     * the rows and sends the app event.
     */
    private View.OnClickListener prayReminderClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            prayReminderSw.setChecked(!prayReminderSw.isChecked());
        }
    };

}
