/*
 * Translates battery status codes from the device into named statuses, and back into two-digit
 * text codes, with Chinese labels from toString.
 */
package jalrivan.com.core.enumeration;

import jalrivan.com.core.interfaces.Valuable;

public enum BatteryStatus implements Valuable {
    /// 正常
    normal,
    /// 充電中
    charging,
    /// 滿電
    full,
    /// 低電量
    low,
    /// 高電量
    high,
    /// critical
    critical,
    /// 未知
    unknown;

    /**
     * Byte codes run 0 normal, 1 full, 2 high, 3 low and 4 critical. Any other value, negatives
     * included, yields unknown, and charging is never returned from here.
     */
    public static BatteryStatus getStatus(byte value) {

        switch (value) {
            case 0:
                return normal;
            case 1:
                return BatteryStatus.full;
            case 2:
                return BatteryStatus.high;
            case 3:
                return BatteryStatus.low;
            case 4:
                return BatteryStatus.critical;
            default:
                return BatteryStatus.unknown;
        }
    }

    @Override
    public String toString() {

        switch (this) {
            case normal:
                return "正常";
            case charging:
                return "正在充電";
            case full:
                return "充滿";
            case low:
                return "低電量";
            case high:
                return "高電量";
            case critical:
                return "critical";
            default:
                return "UnKnown";
        }
    }

    @Override
    public String toValue() {
        switch (this) {
            case normal:
                return "00";
            case full:
                return "01";
            case high:
                return "02";
            case low:
                return "03";
            case critical:
                return "04";
            default:
                return "UnKnown";
        }
    }
}
