/*
 * Maps device mode codes, given as a byte or as two-digit text, to sport or sleep, with anything
 * else unknown; toValue returns the text code.
 */
package jalrivan.com.core.enumeration;

import jalrivan.com.core.interfaces.Valuable;

public enum DeviceMode implements Valuable {
    sport,
    sleep,
    unknown;

    /**
     * 0 is sport and 1 is sleep, and every other byte, negatives included, gives unknown.
     */
    public static DeviceMode getMode(byte value) {

        switch (value) {
            case 0:
                return sport;
            case 1:
                return sleep;
            default:
                return unknown;
        }
    }

    /**
     * A null argument throws NullPointerException. The UnKnown text from toValue falls to the
     * default and returns unknown, so toValue and getMode round-trip for every constant.
     */
    public static DeviceMode getMode(String value) {
        switch (value) {
            case "00":
                return sport;
            case "01":
                return sleep;
            default:
                return unknown;
        }
    }

    @Override
    public String toString() {
        switch (this) {
            case sport:
                return "運動模式";
            case sleep:
                return "睡眠模式";
            default:
                return "UnKnown";
        }
    }

    @Override
    public String toValue() {
        switch (this) {
            case sport:
                return "00";
            case sleep:
                return "01";
            default:
                return "UnKnown";
        }
    }
}
