/*
 * Battery report for the InfoBattery command. getResponse creates an empty successful instance.
 * The caller then fills in the type, voltage, status, power level, current usage time and service
 * life through the setters. toString formats those fields into one tab-separated line with
 * Traditional Chinese labels, using the default locale.
 */
package jalrivan.com.core.response;

import jalrivan.com.core.enumeration.BatteryStatus;
import jalrivan.com.core.enumeration.BatteryType;
import jalrivan.com.core.enumeration.CommandKit;
import jalrivan.com.core.util.DIException;

import java.util.Locale;

public class BatteryInfoResponse extends BaseResponse {


    public BatteryType getBatteryType() {
        return batteryType;
    }

    public void setBatteryType(BatteryType batteryType) {
        this.batteryType = batteryType;
    }

    public int getVoltage() {
        return voltage;
    }

    public void setVoltage(int voltage) {
        this.voltage = voltage;
    }

    public BatteryStatus getBatteryStatus() {
        return batteryStatus;
    }

    public void setBatteryStatus(BatteryStatus batteryStatus) {
        this.batteryStatus = batteryStatus;
    }

    //剩余电量
    public int getPowerLevel() {
        return powerLevel;
    }

    public void setPowerLevel(int powerLevel) {
        this.powerLevel = powerLevel;
    }

    public long getUsingTime() {
        return usingTime;
    }

    public void setUsingTime(long usingTime) {
        this.usingTime = usingTime;
    }

    //使用生命
    public long getUsingLife() {
        return usingLife;
    }

    public void setUsingLife(long usingLife) {
        this.usingLife = usingLife;
    }

    private BatteryType batteryType;
    //电压
    private int voltage;
    private BatteryStatus batteryStatus;
    private int powerLevel;
    //当前供电使用时间
    private long usingTime;
    //使用生命
    private long usingLife;

    /**
     * The new instance starts with null batteryType and batteryStatus and zero in every numeric
     * field. toString calls toString on both enums, so they must be set before the instance is
     * printed or logged.
     */
    public static BatteryInfoResponse getResponse(){
        BatteryInfoResponse response = new BatteryInfoResponse(CommandKit.InfoBattery, true, null);
        return response;
    }

    public BatteryInfoResponse(CommandKit commandKit, boolean success, DIException error) {
        super(commandKit, success, error);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(String.format(Locale.getDefault(), "%s\t",batteryType.toString()));
        sb.append(String.format(Locale.getDefault(), "電壓 %s\t", String.valueOf(voltage)));
        sb.append(String.format(Locale.getDefault(), "狀態 %s\t", batteryStatus.toString()));
        // %02d pads the power level to at least two digits, so 7 prints as 07 while 100 prints as
        // 100.
        sb.append(String.format(Locale.getDefault(), "電量 %02d\t", powerLevel));
        sb.append(String.format(Locale.getDefault(), "電壓 %s\t", String.valueOf(voltage)));
        // The usage time and service life are printed as raw numbers, exactly as set, with no unit
        // conversion.
        sb.append(String.format(Locale.getDefault(), "距離上次使用時間 %s\t", String.valueOf(usingTime)));
        sb.append(String.format(Locale.getDefault(), "使用壽命 %s\t", String.valueOf(usingLife)));

        return sb.toString();
    }
}
