/*
 * Builds the sleep and sleep-history sync requests and wraps received frames as packets. Each
 * request carries a SyncState code and, in the two-argument forms, a packet number after it,
 * placed from byte 2 by the plain framing. The packet helpers decode eagerly: a SleepUnitPacket
 * reads its record while it is being built.
 */
package jalrivan.com.core.command.sync;

import jalrivan.com.core.command.sync.packet.BaseHeadPacket;
import jalrivan.com.core.command.sync.packet.BasePacket;
import jalrivan.com.core.command.sync.packet.SleepUnitPacket;
import jalrivan.com.core.enumeration.CommandKit;
import jalrivan.com.core.enumeration.SyncState;

/**
 * 同步 - 睡眠. Requests carry the SyncState code, optionally followed by a packet number.
 */
public class SyncSleepRequestKit extends BaseSyncKit {

    public SyncSleepRequestKit(CommandKit commandKit, byte[] values) {
        super(commandKit, values);
    }

    public static byte[] getCommand(SyncState state) {
        return new SyncSleepRequestKit(CommandKit.SyncSleep, new byte[]{state.toByte()}).makeCommand();
    }

    /**
     * The number goes through getByte, so it is sent as a single byte after the state code.
     */
    public static byte[] getCommand(SyncState state, int number) {
        return new SyncSleepRequestKit(CommandKit.SyncSleep, new byte[]{state.toByte(), getByte(number)}).makeCommand();
    }

    public static byte[] getHistoryCommand(SyncState state) {
        return new SyncSleepRequestKit(CommandKit.SyncSleepHistory, new byte[]{state.toByte()}).makeCommand();
    }

    public static byte[] getHistoryCommand(SyncState state, int number) {
        return new SyncSleepRequestKit(CommandKit.SyncSleepHistory, new byte[]{state.toByte(), getByte(number)}).makeCommand();
    }

    public static BaseHeadPacket getHeaderPacket(byte[] bytes) {
        return new BaseHeadPacket(bytes);
    }

    /**
     * Reads the frame's first record (index 0) and returns it under its BasePacket type.
     */
    public static BasePacket getPacket(byte[] bytes) {
        return getUnitPacket(bytes, 0);
    }

    /**
     * index counts 2-byte records, so an index of 2 reads bytes 8 and 9.
     */
    public static SleepUnitPacket getUnitPacket(byte[] bytes, int index) {
        return new SleepUnitPacket(bytes, index);
    }
}
