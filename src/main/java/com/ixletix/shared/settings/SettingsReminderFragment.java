/*
 * Shows the bead reminder settings: a reminder period picker and three toggles. The goal and
 * stand-reminder toggles first send a command to the connected bead through BLEManager. Only when
 * the bead reports success do they save the new value in DIPreference and flip the switch, posting
 * the switch change through baseHandler onto the main thread. The incoming-call toggle only writes
 * the preference. Each row's click handler works out the wanted state as the opposite of its
 * switch's current state, and initPeriodPicker must run before the period row can open the picker.
 */
package com.ixletix.shared.settings;

import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectChangeListener;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.ixletix.R;
import com.ixletix.shared.DIPreference;
import com.ixletix.shared.base.BaseFragment;
import com.ixletix.shared.ble.BLEManager;
import com.ixletix.shared.listener.OnFetchListener;
import com.ixletix.shared.utilities.Logger;
import com.ixletix.shared.utilities.StringHelper;

import jalrivan.com.core.response.BaseResponse;
import jalrivan.com.core.util.DIException;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Every setting is read from and written to the DIPreference singleton, so the values shown here
 * match whatever the rest of the app last saved.
 */
public class SettingsReminderFragment extends BaseFragment {

    private View rootView;
    private View periodView;
    private TextView periodTxv;
    private View goalAchieveView;
    private SwitchCompat goalAchieveSw;
    private View sendReminderView;
    private SwitchCompat sendReminderSw;
    private View incomingCallView;
    private SwitchCompat incomingCallSw;

    /**
     * Built once in initPeriodPicker; the period row's click listener calls show() on it, so it
     * must be assigned before that row can be tapped.
     */
    OptionsPickerView pvPeriod;

    public SettingsReminderFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // BaseFragment may already supply a view; the layout is inflated only when it returns
        // null.
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_settings_reminder, container, false);
        }

        // Returning true consumes every touch on the root view, so taps on empty areas never reach
        // views lying behind this fragment.
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        periodView = rootView.findViewById(R.id.period_layout);
        periodTxv = rootView.findViewById(R.id.period_time);

        goalAchieveView = rootView.findViewById(R.id.goal_achieve_layout);
        goalAchieveSw = rootView.findViewById(R.id.goal_achieve_switch);
        sendReminderView = rootView.findViewById(R.id.send_reminder_layout);
        sendReminderSw = rootView.findViewById(R.id.send_reminder_switch);
        incomingCallView = rootView.findViewById(R.id.incoming_call_layout);
        incomingCallSw = rootView.findViewById(R.id.incoming_call_switch);

        // toolbar is a field held by BaseFragment and is reassigned here from this layout.
        toolbar = rootView.findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().onBackPressed();
            }
        });
        toolbar.setNavigationIcon(getBackIcon());

        initPeriodPicker();

        periodView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pvPeriod.show();
            }
        });

        // The period is stored in minutes and shown as a formatted label, using the same formatter
        // that builds the picker entries.
        periodTxv.setText(StringHelper.formatMiniutes(DIPreference.getInstance().getBeadRemindPeriod()));

        goalAchieveSw.setChecked(DIPreference.getInstance().isBeadRemindGoalAchieve());
        sendReminderSw.setChecked(DIPreference.getInstance().isBeadRemindStandReminder());
        incomingCallSw.setChecked(DIPreference.getInstance().isBeadRemindIncomingCall());

        goalAchieveView.setOnClickListener(goalAchieveClick);
        sendReminderView.setOnClickListener(sendReminderClick);
        incomingCallView.setOnClickListener(incomingCallClick);

        // On devices without telephony, both the switch and its row are disabled, so
        // incomingCallClick never fires and the preference cannot be changed from here.
        if(!getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY)){
            incomingCallSw.setEnabled(false);
            incomingCallView.setEnabled(false);
        }

        return rootView;
    }



    /**
     * The row, not the switch, receives the click, so the switch still shows the old state and its
     * inverse is the state the user asked for.
     */
    private View.OnClickListener goalAchieveClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            boolean isOn = ! goalAchieveSw.isChecked();
            beadGoalAchieve(isOn);
        }
    };

    /**
     * A disconnected or syncing bead stops the request with a dialog, and neither the preference
     * nor the switch is touched.
     */
    private void beadGoalAchieve(boolean isOn) {
        if(!BLEManager.shared().isConnected()){
            showDisconnectedBeadDialog();
            return;
        }

        if(BLEManager.shared().isSynchronization()) {
            showBusyBeadDialog();
            return;
        }

        if (isOn) {
            // Turning the reminder on resends the walk goal with the stored step, calorie and
            // distance targets, and 0L as the fifth argument.
            BLEManager.shared().settingWalkGoal(true,
                    DIPreference.getInstance().getBeadGoalStep(),
                    DIPreference.getInstance().getBeadGoalKcalCalories(),
                    DIPreference.getInstance().getBeadGoalDistance(),
                    0L, new OnFetchListener<BaseResponse>() {
                @Override
                public void onSuccess(BaseResponse response) {
                    // The preference and switch change only in onSuccess, so a failed write leaves
                    // the old value in place.
                    DIPreference.getInstance().setBeadRemindGoalAchieve(isOn);
                    // The switch is updated through baseHandler so the change runs on the thread
                    // that handler is bound to, whatever thread the BLE callback arrives on.
                    baseHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            goalAchieveSw.setChecked(isOn);
                        }
                    });
                }

                @Override
                public void onFailure(DIException exception) {
                    exception.printStackTrace();
                }
            });
        } else {
            BLEManager.shared().removeWalkGoal(true, new OnFetchListener<BaseResponse>() {
                @Override
                public void onSuccess(BaseResponse response) {
                    DIPreference.getInstance().setBeadRemindGoalAchieve(isOn);
                    baseHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            goalAchieveSw.setChecked(isOn);
                        }
                    });
                }

                @Override
                public void onFailure(DIException exception) {
                    exception.printStackTrace();
                }
            });
        }
    }

    private View.OnClickListener sendReminderClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            boolean isOn = ! sendReminderSw.isChecked();
            beadStandReminder(isOn);
        }
    };

    /**
     * Follows the same connection, sync and confirm-then-save order as beadGoalAchieve, but sends
     * the sit alarm.
     */
    private void beadStandReminder(boolean isOn) {
        if(!BLEManager.shared().isConnected()){
            showDisconnectedBeadDialog();
            return;
        }

        if(BLEManager.shared().isSynchronization()) {
            showBusyBeadDialog();
            return;
        }

        // The reminder window is today from 08:00 to 20:00. Seconds and milliseconds are kept from
        // the current time, so at 14:37:22 the window becomes 08:00:22 to 20:00:22.
        Date now = new Date();
        Calendar cal = Calendar.getInstance();
        cal.setTime(now);
        cal.set(Calendar.HOUR_OF_DAY, 8);
        cal.set(Calendar.MINUTE, 0);
        Date start = cal.getTime();
        cal.set(Calendar.HOUR_OF_DAY, 20);
        Date end = cal.getTime();
        // This is the period in minutes chosen in the picker (30 to 300). Changing the period
        // later only updates the preference, and the bead receives it the next time this alarm is
        // sent.
        int period = DIPreference.getInstance().getBeadRemindPeriod();

        if(isOn) {
            BLEManager.shared().settingSitAlarm(true, start, end, period, isOn, new OnFetchListener<BaseResponse>() {
                @Override
                public void onSuccess(BaseResponse response) {
                    DIPreference.getInstance().setBeadRemindStandReminder(isOn);
                    baseHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            sendReminderSw.setChecked(isOn);
                        }
                    });

                }

                @Override
                public void onFailure(DIException exception) {
                    // On failure, the stack trace is printed and the switch keeps its previous
                    // state.
                    exception.printStackTrace();
                }
            });
        } else {
            BLEManager.shared().removeSettingSitAlarm(true, new OnFetchListener<BaseResponse>() {
                @Override
                public void onSuccess(BaseResponse response) {
                    DIPreference.getInstance().setBeadRemindStandReminder(isOn);
                    baseHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            sendReminderSw.setChecked(isOn);
                        }
                    });
                }

                @Override
                public void onFailure(DIException exception) {
                    exception.printStackTrace();
                }
            });
        }
    }

    private View.OnClickListener incomingCallClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The permission check runs only when enabling. beadCallRemind is called in the same
            // click without waiting for the permission result.
            boolean isOn = ! incomingCallSw.isChecked();
            if(isOn) {
                checkPhoneCallPermissions();
            }
            beadCallRemind(isOn);
        }
    };

    /**
     * This is a purely local setting: there is no BLE call and no connection check, so the switch
     * always changes right away.
     */
    private void beadCallRemind(boolean isOn) {
        DIPreference.getInstance().setBeadRemindIncomingCall(isOn);
        incomingCallSw.setChecked(isOn);
    }

    /**
     * Builds the ten picker labels and a map from each label back to its minute value.
     */
    private void initPeriodPicker() {
        final ArrayList<String> timeItemList = new ArrayList<String>();
        final Map<String, Integer> timeMap = new HashMap<>();
        String temp;
        int miniutes;
        for (int i=1; i<=10; i++) {
            // Steps of 30 minutes give 30, 60, ..., 300; for example, i = 4 gives 120 minutes.
            miniutes = 30 * i;

            temp = StringHelper.formatMiniutes(miniutes);
            timeItemList.add(temp);
            // The map is keyed by the formatted label, so two values formatted to the same label
            // would share one entry.
            timeMap.put(temp, miniutes);
        }

        pvPeriod = new OptionsPickerBuilder(getContext(), new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                final String value = timeItemList.get(options1).toString();
                // options1 is the index in timeItemList; the label is mapped back to minutes, so
                // picking index 3 stores 120.
                DIPreference.getInstance().setBeadRemindPeriod( timeMap.get(value) );
                Logger.d("SettingsReminderFragment Period: "+value + ",  " + timeMap.get(value));

                // The label update is posted through baseHandler, the same way as the switch
                // updates.
                baseHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        periodTxv.setText(value);
                    }
                });
            }
        }).setContentTextSize(20)
                .setDividerColor(Color.LTGRAY)
                .setSelectOptions(0, 1)
                .isRestoreItem(true)
                .isCenterLabel(false)
                .setOptionsSelectChangeListener(new OnOptionsSelectChangeListener() {
                    @Override
                    public void onOptionsSelectChanged(int options1, int option2, int options3) {
                    }
                })
                .build();
        // A single list gives a one-column picker, so only options1 carries meaning in the select
        // callback.
        pvPeriod.setPicker(timeItemList);
    }

}
