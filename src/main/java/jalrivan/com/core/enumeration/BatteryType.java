/*
 * Maps battery type codes, given as a byte or as two-digit text, to lithium or button, with
 * anything else unknown. toValue returns the text code, so getType(toValue()) gives back the same
 * constant; this holds for unknown too, because its text hits the default.
 */
package jalrivan.com.core.enumeration;

import jalrivan.com.core.interfaces.Valuable;

public enum BatteryType implements Valuable {
    /// 鋰電池
    lithium,
    /// 鈕扣電池
    button,
    /// 未知
    unknown;

    public static BatteryType getType(byte value) {
        switch (value) {
            case 0:
                return lithium;
            case 1:
                return button;
            default:
                return unknown;
        }
    }

    /**
     * A null argument throws NullPointerException from the String switch.
     */
    public static BatteryType getType(String value) {
        switch (value) {
            case "00":
                return lithium;
            case "01":
                return button;
            default:
                return unknown;
        }
    }

    @Override
    public String toString() {
        switch (this) {
            case lithium:
                return "鋰電池";
            case button:
                return "鈕扣電池";
            default:
                return "Unknown";
        }
    }

    @Override
    public String toValue() {
        switch (this) {
            case lithium:
                return "00";
            case button:
                return "01";
            default:
                return "Unknown";
        }
    }
}
