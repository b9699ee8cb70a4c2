/*
 * Callback contract for the outcome of setting commands, one method per setting, such as time,
 * alarms, goals, units, user data, bead count, log enabling or starting and stopping bodhi mode.
 * Every method takes a plain BaseResponse. An implementer therefore reads success from getStatus()
 * and failure detail from getError(), since there is no typed payload.
 */
package jalrivan.com.core.interfaces;

import jalrivan.com.core.response.BaseResponse;

public interface OnSettingHandler extends BaseHandler{
    void onSetLosingCompletion(BaseResponse response);
    void onSetFindPhoneCompletion(BaseResponse response);
    void onSetTimeCompletion(BaseResponse response);
    void onSetClearDataCompletion(BaseResponse response);
    void onSetAlarmCompletion(BaseResponse response);
    void onSetSitAlarmCompletion(BaseResponse response);
    void onSetGoalCompletion(BaseResponse response);
    void onSetImeiCompletion(BaseResponse response);
    void onSetResetDataCompletion(BaseResponse response);
    void onSettingDeviceStateCompletion(BaseResponse response);
    void onSetUserUnitFormatCompletion(BaseResponse response);
    void onSettingBeadCountCompletion(BaseResponse response);
    void onSetUserDataCompletion(BaseResponse response);
    void onSetBodhiModeStartCompletion(BaseResponse response);
    void onSetBodhiModeStopCompletion(BaseResponse response);
    void onSettingLogEnableCompletion(BaseResponse response);
    void onSetDrinkNotifyCompletion(BaseResponse response);

}
