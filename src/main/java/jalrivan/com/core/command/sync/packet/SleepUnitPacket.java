/*
 * Decodes one 2-byte sleep record from a sync frame. BasePacket reads the serial and length, and
 * this class reads the record's state and minutes while the object is being built.
 */
package jalrivan.com.core.command.sync.packet;

import jalrivan.com.core.enumeration.SleepState;

import java.util.Locale;

/**
 * One sleep record of 2 bytes at frames[4 + index*2]: the SleepState code, then its minutes.
 */
public class SleepUnitPacket extends BasePacket {
    private final int index;
    private SleepState state;
    private int minutes;

    public SleepUnitPacket(byte[] bytes, int index) {
        super(bytes);
        // index must be set before fetchPacket runs, because the record's offset is computed from
        // it.
        this.index = index;
        fetchPacket();
    }

    @Override
    protected void fetchPacket() {
        super.fetchPacket();
        byte[] frames = getValues();
        // The frame needs at least 6 + 2*index bytes, or this line throws.
        state = SleepState.getState(frames[4 + index * 2]);
        minutes = getInt(frames[5 + index * 2]);
    }

    @Override
    public String toString() {
        return String.format(Locale.getDefault(), "睡眠: %s, 分鐘: %d", state, minutes);
    }
}
