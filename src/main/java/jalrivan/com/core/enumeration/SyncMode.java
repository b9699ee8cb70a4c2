/*
 * Encodes the sync mode as one byte: unknow 0, safe 1, unsafe 2. These differ from the ordinals,
 * so toByte, not ordinal(), gives the byte.
 */
package jalrivan.com.core.enumeration;

import jalrivan.com.core.interfaces.Bytable;

public enum SyncMode implements Bytable {
    // 安全模式
    safe,
    // 不安全模式
    unsafe,
    // 不明
    unknow;

    @Override
    public byte toByte() {

        switch (this) {
            case unknow:
                return 0;
            case safe:
                return 1;
            case unsafe:
                return 2;
            default:
                return 0;
        }
    }
}
