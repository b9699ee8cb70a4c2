/*
 * Builds sport sync requests and wraps the device's sport replies in parsers. Both getCommand
 * overloads pair CommandKit.SyncSport with a payload. The payload's first byte is the SyncState
 * code, optionally followed by a packet number, and makeCommand from BaseSyncKit does the framing.
 * In getPacket, no index means the head layout with four-byte totals, and an index means one
 * packed record.
 */
package jalrivan.com.core.command.sync;

import jalrivan.com.core.command.sync.packet.SportHeadPacket;
import jalrivan.com.core.command.sync.packet.SportPacket;
import jalrivan.com.core.enumeration.CommandKit;
import jalrivan.com.core.enumeration.SyncState;

/**
 * 同步 - 運動
 */
public class SyncSportRequestKit extends BaseSyncKit {

    public SyncSportRequestKit(CommandKit commandKit, byte[] values) {
        super(commandKit, values);
    }

    public static byte[] getCommand(SyncState state) {
        return new SyncSportRequestKit(CommandKit.SyncSport, new byte[]{state.toByte()}).makeCommand();
    }

    public static byte[] getCommand(SyncState state, int number) {
        byte[] values = new byte[]{state.toByte(), getByte(number)};
        return new SyncSportRequestKit(CommandKit.SyncSport, values).makeCommand();
    }

    public static SportHeadPacket getHeadPacket(byte[] bytes) {
        return new SportHeadPacket(bytes);
    }

    public static SportPacket getPacket(byte[] bytes) {
        return new SportPacket(bytes);
    }

    /**
     * The index picks which 5-byte record to decode, so index 0 reads frames[4..8] and index 1
     * reads frames[9..13].
     */
    public static SportPacket getPacket(byte[] bytes, int index) {
        return new SportPacket(bytes, index);
    }
}
