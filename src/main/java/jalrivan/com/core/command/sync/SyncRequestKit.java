/*
 * Builds the frames that open and close a sync, both with a two-byte payload: the SyncType code,
 * then the SyncMode code.
 */
package jalrivan.com.core.command.sync;

import jalrivan.com.core.enumeration.CommandKit;
import jalrivan.com.core.enumeration.SyncMode;
import jalrivan.com.core.enumeration.SyncType;

/**
 * 同步 - 請求開始 / 結束, payload: type, mode
 */
public class SyncRequestKit extends BaseSyncKit {

    public SyncRequestKit(CommandKit commandKit, byte[] values) {
        super(commandKit, values);
    }

    public static byte[] getCommand(SyncType type, SyncMode mode) {
        return new SyncRequestKit(CommandKit.SyncRequest, new byte[]{type.toByte(), mode.toByte()}).makeCommand();
    }

    /**
     * The payload is the same as in getCommand; only the CommandKit entry changes, to SyncEnd.
     */
    public static byte[] getStopCommand(SyncType type, SyncMode mode) {
        return new SyncRequestKit(CommandKit.SyncEnd, new byte[]{type.toByte(), mode.toByte()}).makeCommand();
    }
}
