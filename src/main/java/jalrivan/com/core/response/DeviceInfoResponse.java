/*
 * Device status snapshot for the GetDeviceInfo command, always created as a success. Every value
 * comes through the single constructor and is then read through getters. It holds protocol and
 * firmware versions, the mode string, battery status and percentage, pairing, reset and log flags,
 * and the working mode. Firmware numbers above 128 mark a debug build, which getDisplayFWVersion
 * detects when it formats the version text.
 */
package jalrivan.com.core.response;

import jalrivan.com.core.enumeration.BatteryStatus;
import jalrivan.com.core.enumeration.BondState;
import jalrivan.com.core.enumeration.CommandKit;

import java.util.Locale;

public class DeviceInfoResponse extends BaseResponse {
    /**
     * All three flag constants share the byte value 0x01.
     */
    public static final byte IS_PAIRED = 0x01;
    public static final byte IS_RESET  = 0x01;
    public static final byte IS_ENABLE_LOG = 0x01;
    private int VERSION_DEBUG_CODE = 128;
    private int potocolVersion;
    private int fwVersion;
    private String deviceMode;
    private BatteryStatus batteryStatus;
    private BondState bondingState;
    private int batteryPower = -1;
    private boolean isPaired = false;
    private boolean isReset = false;
    private boolean isDebugFW = false;
    private boolean isEnableLog = false;
    private int workingMode;
    public long getDeviceId() {
        return deviceId;
    }

    public String getDisplayFWVersion() {
        return getDisplayFWVersion(this.fwVersion);
    }

    /**
     * Values strictly above VERSION_DEBUG_CODE count as debug builds and are shown with 128 taken
     * off: 130 gives "DEBUG v2", while 128 itself gives "v128". As a side effect this refreshes
     * isDebugFW from the device's own fwVersion, which the constructor also assigns, so the
     * argument never changes the flag.
     */
    public String getDisplayFWVersion(int _fwVersion) {
        if(_fwVersion > VERSION_DEBUG_CODE){
                isDebugFW = this.fwVersion > VERSION_DEBUG_CODE;
                return "DEBUG v" + (_fwVersion - VERSION_DEBUG_CODE);
        }
        else{
            return "v"+ String.valueOf(_fwVersion);
        }
    }

    public int getFWVersion(){
        return this.fwVersion;
    }

    public int getPotocolVersion() {
        return potocolVersion;
    }

    public String getDeviceMode() {
        return deviceMode;
    }

    public BatteryStatus getBatteryStatus() {
        return batteryStatus;
    }

    public int getBatteryPower() {
        return batteryPower;
    }

    public BondState getBondingState() {
        return bondingState;
    }

    public boolean isPaired() {
        return isPaired;
    }

    public boolean isEnableLog() {
        return isEnableLog;
    }

    private long deviceId;


    public DeviceInfoResponse(int potocolVersion, int workingMode, String deviceMode, BatteryStatus batteryStatus,
                              int batteryPower, boolean isPaired, boolean isReset,
                              int fwVersion, boolean isEnableLog) {
        super(CommandKit.GetDeviceInfo, true, null);
        this.potocolVersion = potocolVersion;
        this.fwVersion=fwVersion;
        this.deviceMode=deviceMode;
        this.batteryStatus=batteryStatus;
        this.batteryPower=batteryPower;
        this.isPaired=isPaired;
        this.isReset=isReset;
        this.workingMode=workingMode;
        this.isEnableLog=isEnableLog;
        this.isDebugFW = fwVersion > VERSION_DEBUG_CODE;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("DeviceInfoResponse :\t");
        // Prints the raw fwVersion, not the debug-adjusted text from getDisplayFWVersion, so 130
        // appears as 130.
        sb.append(String.format(Locale.getDefault(), "Firmware版本 %s , Debug版: %s\t", String.valueOf(fwVersion), isDebugFW?"Yes":"No"));
        sb.append(String.format(Locale.getDefault(), "協定版本 %s\t", String.valueOf(potocolVersion)));
        // deviceMode.toString() throws NullPointerException if the constructor received a null
        // mode. The same holds for batteryStatus on the next line.
        sb.append(String.format(Locale.getDefault(), "模式 %s\t", deviceMode.toString()));
        sb.append(String.format(Locale.getDefault(), "電池狀態 %s\t", batteryStatus.toString()));
        // %% emits a literal percent sign after the value, so a battery power of 85 prints as 85%.
        sb.append(String.format(Locale.getDefault(), "電量 %s%%\t", String.valueOf(batteryPower)));
        sb.append(String.format(Locale.getDefault(), "%s\t", isPaired?"isPaired":"unPaired"));
        sb.append(String.format(Locale.getDefault(), "%s\t", isReset?"Ever Reset":"Not Reset"));
        sb.append(String.format(Locale.getDefault(), "%s\t", String.valueOf(workingMode)));
        sb.append(String.format(Locale.getDefault(), "%s\t", isEnableLog?"Enable Log":"Disable Log"));
        return sb.toString();
    }
}
