/*
 * Converts sleep stage codes 1 to 3 both ways, with getState and toByte as inverses for awake,
 * light and deep. unknown encodes as 0, and any other byte decodes to unknown.
 */
package jalrivan.com.core.enumeration;

import jalrivan.com.core.interfaces.Bytable;

public enum SleepState implements Bytable {
    // 醒覺
    // 0x01
    awake,
    // 淺眠
    // 0x02
    light,
    // 熟睡
    // 0x03
    deep,
    // 未知
    unknown;

    /**
     * These texts equal name() of the matching constants, so toString agrees with name() except
     * for unknown, which prints Unknown.
     */
    public static final String STATE_AWAKE = "awake";
    public static final String STATE_LIGHT = "light";
    public static final String STATE_DEEP = "deep";

    public static SleepState getState(byte value) {

        switch (value) {
            case 0x01:
                return awake;
            case 0x02:
                return light;
            case 0x03:
                return deep;
            default:
                return unknown;
        }
    }

    @Override
    public byte toByte() {

        switch (this) {
            case awake:
                return 1;
            case light:
                return 2;
            case deep:
                return 3;
            default:
                return 0;
        }
    }

    @Override
    public String toString() {

        switch (this) {
            case awake:
                return STATE_AWAKE;
            case light:
                return STATE_LIGHT;
            case deep:
                return STATE_DEEP;
            default:
                return "Unknown";
        }
    }
}
