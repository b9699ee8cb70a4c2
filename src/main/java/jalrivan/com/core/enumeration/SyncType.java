/*
 * Encodes how a sync was started as one byte: unknow 0, manual 1, backend 2. These differ from the
 * ordinals, so use toByte for the byte.
 */
package jalrivan.com.core.enumeration;

import jalrivan.com.core.interfaces.Bytable;

public enum SyncType implements Bytable {
    // 手動
    manual,
    // 背景
    backend,
    // 不明
    unknow;

    @Override
    public byte toByte() {

        switch (this) {
            case unknow:
                return 0;
            case manual:
                return 1;
            case backend:
                return 2;
            default:
                return 0;
        }
    }
}
