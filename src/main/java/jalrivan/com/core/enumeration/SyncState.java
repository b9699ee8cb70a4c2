/*
 * Encodes a sync step as one byte, begin 1, end 2 and reStart 3, which
 * SyncSportRequestKit.getCommand sends as the first payload byte. Every constant has a case, so
 * the default 0 is never returned.
 */
package jalrivan.com.core.enumeration;

import jalrivan.com.core.interfaces.Bytable;

public enum SyncState implements Bytable {
    // 開始
    begin,
    // 結束
    end,
    // 重新
    reStart;

    @Override
    public byte toByte() {

        switch (this) {
            case begin:
                return 1;
            case end:
                return 2;
            case reStart:
                return 3;
            default:
                return 0;
        }
    }
}
