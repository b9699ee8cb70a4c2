/*
 * Declares the callbacks that deliver results of device queries. Each method carries the typed
 * response its reply was decoded into, such as device time, battery, device info, real-time walk
 * or bead totals, serial number or supported functions.
 */
package jalrivan.com.core.bleNotifyInterfaces;

import jalrivan.com.core.response.BaseResponse;
import jalrivan.com.core.response.BatteryInfoResponse;
import jalrivan.com.core.response.DevicSNNumberResponse;
import jalrivan.com.core.response.DeviceInfoResponse;
import jalrivan.com.core.response.DeviceTimeResponse;
import jalrivan.com.core.response.RealTimeBeadsResponse;
import jalrivan.com.core.response.RealTimeWalkResponse;
import jalrivan.com.core.response.SupportFunctionsResponse;

public interface GettingListenerNotifier {

    void notifyGetTime(DeviceTimeResponse response);

    /**
     * The MAC arrives as a plain String rather than a response object, so there is no success flag
     * or error to inspect.
     */
    void notifyGetMac(String mac);

    void notifyGetBatteryInfo(BatteryInfoResponse response);

    void notifyGetDeviceInfo(DeviceInfoResponse response);

    void notifyGetRealTime(RealTimeWalkResponse response);

    void notifyGetRealTimeBodhi(RealTimeBeadsResponse response);

    void notifyGetDeviceSNNumber(DevicSNNumberResponse response);

    void notifyGetSupportFunctions(SupportFunctionsResponse response);

    void notifyUpgrade(BaseResponse response);
}
