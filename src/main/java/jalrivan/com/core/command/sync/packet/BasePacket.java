package jalrivan.com.core.command.sync.packet;

import jalrivan.com.core.command.BaseKit;

/**
 * A sync data frame kept whole (header bytes included); subclasses decode it in fetchPacket,
 * which this class reads the serial (byte 2) and length (byte 3) in.
 */
public class BasePacket extends BaseKit {
    private int serial;
    private int length;

    public BasePacket(byte[] bytes) {
        super(bytes);
    }

    protected void fetchPacket() {
        byte[] frames = getValues();
        serial = getInt(frames[2]);
        length = getInt(frames[3]);
    }

    public int getSerial() {
        return serial;
    }

    public int getLength() {
        return length;
    }

    public BasePacket getPacket(byte[] bytes) {
        return new BasePacket(bytes);
    }
}
