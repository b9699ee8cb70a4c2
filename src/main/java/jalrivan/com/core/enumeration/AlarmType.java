/*
 * Alarm kinds sent as one byte; the single constant sends 0.
 */
package jalrivan.com.core.enumeration;

import jalrivan.com.core.interfaces.Bytable;

public enum AlarmType implements Bytable {
    // 起床
    wakingup;

    @Override
    public byte toByte() {
        return 0;
    }
}
