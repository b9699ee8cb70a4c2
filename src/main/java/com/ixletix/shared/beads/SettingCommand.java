/*
 * Builds and sends setting commands to the bead device: user data, clock, alarm, sit and walk
 * goals, bodhi mode, reset, device state, bead count and log switch. Chained setters fill fields,
 * and getCommand picks the payload from currentCommand. sendCommandInstantly marks the command as
 * processing before writing it over BLE. Results come back through OnSettingHandler callbacks,
 * which setListener registers. Each handled callback passes the response to the listener and then
 * calls finish. Both steps act only while the state is processing, so after the first completion
 * later callbacks are ignored.
 */
package com.ixletix.shared.beads;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ixletix.shared.ble.BLEManager;
import com.ixletix.shared.listener.OnFetchListener;
import com.ixletix.shared.utilities.DateHelper;
import com.ixletix.shared.utilities.Logger;

import jalrivan.com.core.command.setting.SettingAlarmKit;
import jalrivan.com.core.command.setting.SettingBeadCountKit;
import jalrivan.com.core.command.setting.SettingBodhiModeKit;
import jalrivan.com.core.command.setting.SettingDeviceStateKit;
import jalrivan.com.core.command.setting.SettingDrinkNotifyKit;
import jalrivan.com.core.command.setting.SettingLogEnableKit;
import jalrivan.com.core.command.setting.SettingResetDataKit;
import jalrivan.com.core.command.setting.SettingSitAlarmKit;
import jalrivan.com.core.command.setting.SettingTimeKit;
import jalrivan.com.core.command.setting.SettingUserDataKit;
import jalrivan.com.core.command.setting.SettingWalkGoalKit;
import jalrivan.com.core.controller.CommandController;
import jalrivan.com.core.enumeration.AlarmType;
import jalrivan.com.core.enumeration.CommandKit;
import jalrivan.com.core.enumeration.DeviceState;
import jalrivan.com.core.enumeration.Gender;
import jalrivan.com.core.interfaces.OnSettingHandler;
import jalrivan.com.core.response.BaseResponse;
import jalrivan.com.core.util.DIErrorCode;
import jalrivan.com.core.util.DIException;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class SettingCommand extends BaseCommand implements OnSettingHandler {

    /**
     * Read only when currentCommand is SettingLogEnable.
     */
    boolean isEnableLog;

    public void setEnableLog(boolean enabled) {
        isEnableLog = enabled;
    }

    /**
     * birthday must be non-null before a SettingUserInfo command is sent, because
     * getSettingUserCommand hands it straight to Calendar.setTime.
     */
    Date birthday;
    String gender;
    int height, weight;
    int beadType, beadCount;

    Date alarmTime;
    int alarmId, alarmRepeatValues;
    boolean alarmShow;

    Date sitAlarmStart, sitAlarmEnd;
    int sitAlarmInterval;
    boolean sitAlarmOn;

    Date sleepStart, sleepEnd;
    Date sleepGoal;
    boolean sleepOn;

    DeviceState deviceState;

    boolean walkGoalOn;
    long stepGoal, kcalGoal, disGoal, activityGoal;

    public SettingCommand(CommandKit command) {
        super(command);
    }

    @Override
    public void setListener(OnFetchListener listener) {
        super.setListener(listener);
        CommandController.shared().addListener(OnSettingHandler.class, this);
    }

    public static SettingCommand build(CommandKit command) {
        return new SettingCommand(command);
    }

    public SettingCommand setState(CommandState state) {
        this.state = state;
        return this;
    }

    public SettingCommand setDeviceState(DeviceState state) {
        this.deviceState = state;
        return this;
    }

    public SettingCommand setCurrentCommand(CommandKit command) {
        this.currentCommand = command;
        return this;
    }

    @Override
    public SettingCommand setShouldRetry(boolean shouldRetry) {
        this.shouldRetry = shouldRetry;
        return this;
    }

    public SettingCommand setBirthdate(Date birthday) {
        this.birthday = birthday;
        return this;
    }

    public SettingCommand setGender(String gender) {
        this.gender = gender;
        return this;
    }

    public SettingCommand setHeight(int height) {
        this.height = height;
        return this;
    }

    public SettingCommand setWeight(int weight) {
        this.weight = weight;
        return this;
    }

    /**
     * Unlike most setters here, this one and setBeadCount return void, so they cannot be chained.
     * Both values are used only for SettingBeadCount.
     */
    public void setBeadType(int beadType) {
        this.beadType = beadType;
    }

    public void setBeadCount(int beadCount) {
        this.beadCount = beadCount;
    }

    public SettingCommand setSitAlarmStart(Date start) {
        this.sitAlarmStart = start;
        return this;
    }

    public SettingCommand setSitAlarmEnd(Date end) {
        this.sitAlarmEnd = end;
        return this;
    }

    public SettingCommand setSitAlarmInterval(int interval) {
        this.sitAlarmInterval = interval;
        return this;
    }

    public SettingCommand setSitAlarmOn(boolean on) {
        this.sitAlarmOn = on;
        return this;
    }

    public SettingCommand setWalkGoalOn(boolean on) {
        this.walkGoalOn = on;
        return this;
    }

    public SettingCommand setStepGoal(long goal) {
        this.stepGoal = goal;
        return this;
    }

    public SettingCommand setKcalGoal(long goal) {
        this.kcalGoal = goal;
        return this;
    }

    public SettingCommand setDisGoal(long goal) {
        this.disGoal = goal;
        return this;
    }

    public SettingCommand setActivityGoal(long goal) {
        this.activityGoal = goal;
        return this;
    }

    public SettingCommand setSleepOn(boolean on) {
        this.sleepOn = on;
        return this;
    }

    public SettingCommand setSleepGoal(Date goal) {
        this.sleepGoal = goal;
        return this;
    }

    public SettingCommand setSleepStart(@Nullable Date start) {
        this.sleepStart = start;
        return this;
    }

    public SettingCommand setSleepEnd(@Nullable Date end) {
        this.sleepEnd = end;
        return this;
    }

    @Override
    public void onSetFindPhoneCompletion(BaseResponse response) {

    }

    @Override
    public void onSetImeiCompletion(BaseResponse response) {

    }

    @Override
    public void onSetLosingCompletion(BaseResponse response) {

    }

    @Override
    public void onSetTimeCompletion(BaseResponse response) {
        // handleResponse must run before finish, because finish moves the state to end and
        // handleResponse only notifies while the state is processing.
        handleResponse(response);
        finish();
        Logger.w("setTime", response.toString());
    }

    @Override
    public void onSetAlarmCompletion(BaseResponse response) {
        handleResponse(response);
        finish();
        Logger.w("SetAlarm", response.toString());
    }

    @Override
    public void onSetUserUnitFormatCompletion(BaseResponse response) {

    }

    @Override
    public void onSetGoalCompletion(BaseResponse response) {
        handleResponse(response);
        finish();
        Logger.w("SetAlarm", response.toString());
    }

    @Override
    public void onSetUserDataCompletion(BaseResponse response) {
        handleResponse(response);
        finish();
        Logger.w("UserData", response.toString());
    }

    @Override
    public void onSetSitAlarmCompletion(BaseResponse response) {
        handleResponse(response);
        finish();
        Logger.w("SitAlarm", response.toString());
    }

    @Override
    public void onSetBodhiModeStartCompletion(BaseResponse response) {
        handleResponse(response);
        finish();
    }

    @Override
    public void onSetBodhiModeStopCompletion(BaseResponse response) {
        handleResponse(response);
        finish();
    }

    @Override
    public void onSetClearDataCompletion(BaseResponse response) {
        handleResponse(response);
        finish();
    }

    @Override
    public void onSetDrinkNotifyCompletion(BaseResponse response) {
        handleResponse(response);
        finish();
    }

    @Override
    public void onSetResetDataCompletion(BaseResponse response) {
        handleResponse(response);
        finish();
    }

    @Override
    public void onSettingDeviceStateCompletion(BaseResponse response) {
        handleResponse(response);
        finish();
    }

    @Override
    public void onSettingBeadCountCompletion(BaseResponse response) {
        handleResponse(response);
        finish();
    }

    @Override
    public void onSettingLogEnableCompletion(BaseResponse response) {
        handleResponse(response);
        finish();
    }

    @Override
    public void run() {
        if (!sendCommandInstantly()) {
            if (listener != null)
                listener.onFailure(
                        DIException.build(
                                DIErrorCode.BluetoothFail));
            // sendCommandInstantly has already set processing even when the write fails, so this
            // finish does unregister the handler and resume polling.
            finish();
        }
    }

    @Override
    public void retry() {

    }

    @Override
    public byte[] getCommand() {
        // Kinds with no payload builder of their own, including FindPhone, IMEI, Losing and
        // UnitFormat, use the base class bytes, as do kinds not listed here.
        if (currentCommand == CommandKit.SettingAlarm) {
            return getSettingAlarmCommand();
        } else if (currentCommand == CommandKit.SettingFindPhone) {
            return super.getCommand();
        } else if (currentCommand == CommandKit.SettingIMEI) {
            return super.getCommand();
        } else if (currentCommand == CommandKit.SettingLosing) {
            return super.getCommand();
        } else if (currentCommand == CommandKit.SettingTime) {
            return getSettingTimeCommand();
        } else if (currentCommand == CommandKit.SettingUnitFormat) {
            return super.getCommand();
        } else if (currentCommand == CommandKit.SettingUserInfo) {
            return getSettingUserCommand();
        } else if (currentCommand == CommandKit.SettingSitAlarm) {
            // The same command kind either sets or removes the sit alarm, depending on sitAlarmOn.
            // setSitAlarmOn(false) sends the remove payload and ignores start, end and interval.
            return sitAlarmOn ?
                    getSettingSitAlarmCommand() :
                    getRemoveSitAlarmCommand();
        } else if (currentCommand == CommandKit.SettingWalkGoal) {
            // walkGoalOn chooses in the same way: when it is off, the four goal values are ignored
            // and the remove payload is sent.
            return walkGoalOn ?
                    getSettingWalkGoalCommand() :
                    getRemoveWalkGoalCommand();
        } else if (currentCommand == CommandKit.SettingBodhiStart) {
            return getBodhiStartCommand();
        } else if (currentCommand == CommandKit.SettingBodhiStop) {
            return getBodhiStopCommand();
        } else if (currentCommand == CommandKit.SettingDrinkNotify) {
            return getDrinkNotifyCommand();
        } else if (currentCommand == CommandKit.ResetData) {
            return getResetDataCommand();
        } else if (currentCommand == CommandKit.SettingDeviceState) {
            return getDeviceStateCommand();
        } else if (currentCommand == CommandKit.SettingBeadCount) {
            return getSettingBeadCountCommand(beadType, beadCount);
        } else if (currentCommand == CommandKit.SettingLogEnable) {
            return getSettingLogEnableCommand(isEnableLog);
        }
        return super.getCommand();
    }

    @Override
    public boolean sendCommandInstantly() {
        // The state is set before writing so that a completion callback arriving during or right
        // after the write passes the processing checks in handleResponse and finish.
        state = CommandState.processing;
        byte[] command = getCommand();
        return BLEManager.shared().sendCommand(command);
    }

    @Override
    public int compareTo(@NonNull Object o) {
        return 0;
    }

    private byte[] getSettingUserCommand() {
        Calendar calendar = Calendar.getInstance();
        // Uses the default locale and time zone of Calendar.getInstance to split the birthday into
        // fields.
        calendar.setTime(birthday);
        int year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based and is passed on unchanged to getAge and
        // SettingUserDataKit. A birthday of 15 March 1990 gives year 1990, month 2, day 15.
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        int age = DateHelper.getAge(year, month, day);
        byte[] command = SettingUserDataKit.getCommand(
                height,
                weight,
                Gender.getGender(gender),
                year, month, day, age);
        return command;
    }

    private byte[] getSettingTimeCommand() {
        Calendar calendar = Calendar.getInstance();
        // Always uses the current moment, so the device clock is set to the phone's time when the
        // command is built.
        calendar.setTime(new Date());

        int year = calendar.get(Calendar.YEAR);
        // Adding 1 turns the zero-based month into a calendar month, for example March becomes 3.
        // Of these fields only year and month reach the log line, and none of them reach the
        // payload.
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        int second = calendar.get(Calendar.SECOND);
        TimeZone timeZone = TimeZone.getDefault();
        Logger.d("fetchingRealtimeDeviceInfoRunnable SettingTimeCommand year: " + year
                + " , month: " + month
                + ", getRawOffset: " + calendar.getTimeZone().getRawOffset()
        );


        // Milliseconds since the epoch. Dividing by 1000 below sends whole seconds, and the
        // remaining milliseconds are dropped.
        long rawTime = calendar.getTimeInMillis();
        // Time zone offset at this moment, daylight saving included, in whole hours
        int timeZoneOffset =
                ((Long) TimeUnit.HOURS.convert(
                        calendar.getTimeZone().getOffset(rawTime),
                        TimeUnit.MILLISECONDS))
                        .intValue();


        return SettingTimeKit.getCommand(
                rawTime / 1000,
                timeZoneOffset);
    }

    private byte[] getSettingAlarmCommand() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(alarmTime);
        // Shifts alarmId by one for the device slot number: alarmId 0 is sent as slot 1.
        int index = alarmId + 1;
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        // The alarm type is always wakingup, and only the hour and minute of alarmTime are sent.
        return SettingAlarmKit.getCommand(
                index,
                alarmShow,
                AlarmType.wakingup,
                hour,
                minute,
                alarmRepeatValues,
                0);
    }

    private byte[] getSettingBeadCountCommand(int beadType, int beadCount) {
        return SettingBeadCountKit.getCommand(beadType, beadCount);
    }

    private byte[] getSettingLogEnableCommand(boolean isEnableLog) {
        return SettingLogEnableKit.getCommand(isEnableLog);
    }

    private byte[] getSettingSitAlarmCommand() {
        return SettingSitAlarmKit.getCommand(
                sitAlarmStart,
                sitAlarmEnd,
                sitAlarmInterval);
    }

    private byte[] getRemoveSitAlarmCommand() {
        return SettingSitAlarmKit.getRemoveCommand();
    }

    private byte[] getSettingWalkGoalCommand() {
        return SettingWalkGoalKit.getCommand(
                stepGoal, kcalGoal,
                disGoal, activityGoal);
    }

    private byte[] getRemoveWalkGoalCommand() {
        return SettingWalkGoalKit.getRemoveCommand();
    }

    private byte[] getBodhiStartCommand() {
        return SettingBodhiModeKit.getStartCommand();
    }

    private byte[] getBodhiStopCommand() {
        return SettingBodhiModeKit.getStopCommand();
    }

    private byte[] getDrinkNotifyCommand() {
        return SettingDrinkNotifyKit.getCommand();
    }

    private byte[] getResetDataCommand() {
        return SettingResetDataKit.getCommand();
    }

    private byte[] getDeviceStateCommand() {
        return SettingDeviceStateKit.getCommand(this.deviceState);
    }

    private void handleResponse(BaseResponse response) {
        // Notifications are dropped unless the command is processing. This keeps a completion for
        // an idle or ended command from reaching the listener.
        if (state == CommandState.processing && listener != null) {
            if (response.getStatus()) {
                listener.onSuccess(response);
            } else {
                listener.onFailure(response.getError());
            }
        }
    }

    @Override
    public void finish() {
        // The guard makes finish idempotent: only the first call after sending does the cleanup.
        // If the command was never sent, finish does nothing and the handler stays registered.
        if (state == CommandState.processing) {
            state = CommandState.end;
            removeListener();
            CommandController.shared().removeListener(OnSettingHandler.class, this);
            BLEManager.shared().polling();
        }
    }
}
