/*
 * Callback contract for the results of query commands. Each method receives the typed response for
 * one kind of request: device info, supported functions, serial number, time, battery, live
 * walking totals or live bead totals. One method receives an upgrade result as a plain
 * BaseResponse, and the MAC address arrives as a bare String rather than a response object.
 */
package jalrivan.com.core.interfaces;

import jalrivan.com.core.response.BaseResponse;
import jalrivan.com.core.response.BatteryInfoResponse;
import jalrivan.com.core.response.DevicSNNumberResponse;
import jalrivan.com.core.response.DeviceInfoResponse;
import jalrivan.com.core.response.DeviceTimeResponse;
import jalrivan.com.core.response.RealTimeBeadsResponse;
import jalrivan.com.core.response.RealTimeWalkResponse;
import jalrivan.com.core.response.SupportFunctionsResponse;

public interface OnGettingHandler extends BaseHandler{
    void onUpgrade(BaseResponse response);
    void onGetMacCompletion(String mac);
    void onGetDeviceInfoCompletion(DeviceInfoResponse response);
    void onGetSupportFunctionsCompletion(SupportFunctionsResponse response);
    void onGetDeviceSNNumberCompletion(DevicSNNumberResponse response);
    void onGetTimeCompletion(DeviceTimeResponse response);
    void onGetBatteryInfoCompletion(BatteryInfoResponse response);
    void onGetRealTimeDataCompletion(RealTimeWalkResponse response);
    void onGetRealTimeBodhiCompletion(RealTimeBeadsResponse response);
}
