/*
 * Decodes the head frame of a sport sync into date, interval and count fields, read from fixed
 * offsets of the array from getValues. fetchPacket runs once from the BaseHeadPacket constructor
 * and again from this one, and each pass rewrites the same fields from the same bytes. toString
 * renders the fields as text with the default locale.
 */
package jalrivan.com.core.command.sync.packet;

import java.util.Locale;

public class SportHeadPacket extends BaseHeadPacket {

    // 開始時間
    private long startTime = 0;
    // 開始小時
    private int startHour;
    // 間隔
    private int interval;

    /**
     * This startTime shadows the protected field of the same name in BaseHeadPacket, and it stays
     * 0 because no code here assigns it.
     */
    public long getStartTime() {
        return startTime;
    }

    public int getStartHour() {
        return startHour;
    }

    public int getInterval() {
        return interval;
    }

    public SportHeadPacket(byte[] bytes) {
        super(bytes);

        fetchPacket();
    }

    @Override
    protected void fetchPacket() {
        super.fetchPacket();

        // Reads indices 3 through 9, so a values array shorter than 10 bytes throws
        // ArrayIndexOutOfBoundsException. The year takes two bytes, with frames[6] passed before
        // frames[5].
        byte[] frames = getValues();

        // 日
        day = getInt(frames[3]);
        // 月
        month = getInt(frames[4]);
        // 年
        year = getInt(frames[6], frames[5]);
        // 間隔
        interval = getInt(frames[7]);
        // items數量
        numberOfItems = getInt(frames[8]);
        // 封包數量
        numberOfPackets = getInt(frames[9]);
        // serials數量
        numberOfSerials = 0;
        // startHour and numberOfSerials are always 0 after this, because no frame byte is read
        // into them.
        startHour = 0;
    }

    @Override
    public String toString() {

        StringBuilder text = new StringBuilder();

        text.append(String.format(Locale.getDefault(),
                "序列: %d, 長度: %d\n",
                getSerial(),
                getLength()));
        // The start time slot is always formatted from an empty string, so only the date and
        // startHour show.
        text.append(String.format(Locale.getDefault(),
                "開始時間: %s, %d/%d/%d startHour:%d \n",
                "",
                getYear(),
                getMonth(),
                getDay(),
                startHour));
        text.append(String.format(Locale.getDefault(),
                "間隔: %d\n",
                getInterval()));
        text.append(String.format(Locale.getDefault(),
                "總個數: %d\n",
                getNumberOfItems()));
        text.append(String.format(Locale.getDefault(),
                "當前包數: %d\n",
                getNumberOfPackets()));

        return text.toString();
    }

    @Override
    public SportHeadPacket getPacket(byte[] bytes) {
        return new SportHeadPacket(bytes);
    }
}
