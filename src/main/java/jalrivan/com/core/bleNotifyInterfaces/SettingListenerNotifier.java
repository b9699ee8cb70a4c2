/*
 * Declares one completion callback per device setting command, each receiving a BaseResponse, so
 * an implementer sees the outcome of every setting through the same type.
 */
package jalrivan.com.core.bleNotifyInterfaces;

import jalrivan.com.core.response.BaseResponse;

public interface SettingListenerNotifier {

    void notifySetTimeComplete(BaseResponse response);

    void notifySetAlarmComplete(BaseResponse response);

    void notifySetSitAlarmComplete(BaseResponse response);

    void notifySetGoalComplete(BaseResponse response);

    void notifySetFindPhoneComplete(BaseResponse response);

    void notifySetLosingComplete(BaseResponse response);

    void notifySetImeiComplete(BaseResponse response);

    void notifySetUserDataComplete(BaseResponse response);

    void notifySetClearDataCompletion(BaseResponse response);

    void notifySetResetDataCompletion(BaseResponse response);

    void notifySetUserUnitFormatComplete(BaseResponse response);

    void notifySetBodhiModeStartCompletion(BaseResponse response);

    void notifySetBodhiModeStopCompletion(BaseResponse response);

    void notifySetDrinkNotifyCompletion(BaseResponse response);

    /**
     * These two break the notifySet naming but take the same BaseResponse as the others.
     */
    void notifyBeadCountComplete(BaseResponse response);

    void notifyLogEnableComplete(BaseResponse response);

    void notifySettingDeviceStateCompletion(BaseResponse response);
}
