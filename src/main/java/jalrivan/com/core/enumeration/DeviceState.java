/*
 * Encodes the device state to request as one byte: 0, 1, 2, 4, and 255 for auto, with no constant
 * for 3.
 */
package jalrivan.com.core.enumeration;

import jalrivan.com.core.interfaces.Bytable;

public enum DeviceState implements Bytable {
    // 忽略
    ignore,
    // 運動
    activity,
    // 睡眠
    aleeping,
    // 算珠
    beadCounting,
    // 自動
    auto;

    @Override
    public byte toByte() {

        switch (this) {
            case ignore:
                return 0;
            case activity:
                return 1;
            case aleeping:
                return 2;
            case beadCounting:
                return 4;
            case auto:
                // This is stored as -1 in a signed Java byte, so readers expecting 255 must mask
                // it with 0xff.
                return (byte) 255;
            default:
                return 0;
        }
    }
}
