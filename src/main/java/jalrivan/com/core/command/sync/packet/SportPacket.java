/*
 * Decodes sport data from a sync frame in one of two layouts, chosen by isHead. The one-argument
 * constructor makes a head packet whose steps, calorie, distance and activeTime are four-byte
 * totals at frames[3..18]. The indexed constructor decodes one 5-byte record of packed bit fields
 * starting at frames[4 + index*5]. Both constructors set isHead, and the indexed one also sets
 * index, before calling fetchPacket, because the flag picks the layout there. getPacket always
 * builds the head form.
 */
package jalrivan.com.core.command.sync.packet;

import java.util.Locale;

public class SportPacket extends BasePacket {
    // 是否為Head
    private boolean isHead;

    // 序號
    private int index;
    // 模式, 2bit
    private int mode;
    // 小時內步數
    private long steps;
    // 這小時內的卡路里
    private long calorie;
    // 這小時內的距離
    private long distance;
    // 這小時內的活躍時間
    private long activeTime;

    public boolean isHead() {
        return isHead;
    }

    public void setHead(boolean head) {
        isHead = head;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public long getSteps() {
        return steps;
    }

    public void setSteps(long steps) {
        this.steps = steps;
    }

    public long getCalorie() {
        return calorie;
    }

    public void setCalorie(long calorie) {
        this.calorie = calorie;
    }

    public long getDistance() {
        return distance;
    }

    public void setDistance(long distance) {
        this.distance = distance;
    }

    public long getActiveTime() {
        return activeTime;
    }

    public void setActiveTime(long activeTime) {
        this.activeTime = activeTime;
    }

    public int getIndex() {
        return index;
    }

    /**
     * The array from getValues must reach frames[4 + index*5 + 4]; for example, index 3 reads
     * frames[19..23].
     */
    public SportPacket(byte[] bytes, int index) {
        super(bytes);

        this.isHead = false;
        this.index = index;

        fetchPacket();
    }

    public SportPacket(byte[] bytes) {
        super(bytes);

        this.isHead = true;

        fetchPacket();
    }

    @Override
    protected void fetchPacket() {
        super.fetchPacket();

        byte[] frames = getValues();
        // time is the byte offset inside the current record. Each time++ moves to the next byte
        // after a field's low bits are taken, so every field except mode spans two bytes.
        int time = 0;
        int base = 4;

        if (isHead()) {
            // Head totals need at least 19 value bytes, and each total reads four consecutive
            // bytes passed highest index first.
            steps = getLong(frames[6], frames[5], frames[4], frames[3]);
            calorie = getLong(frames[10], frames[9], frames[8], frames[7]);
            distance = getLong(frames[14], frames[13], frames[12], frames[11]);
            activeTime = getLong(frames[18], frames[17], frames[16], frames[15]);
        } else {
            // 每筆 5 byte: mode 2bit, steps 12bit, activeTime 4bit, calorie 10bit, distance 12bit
            mode = frames[base + getIndex() * 5 + time] & 0x03;
            // The int masks undo Java's sign extension of bytes. For example, record bytes 0x05,
            // 0x01 give mode 0x05 & 0x03 = 1 and steps (0x04 >> 2) + (0x01 << 6) = 1 + 64 = 65.
            steps = ((frames[base + getIndex() * 5 + time++] & 0xfc) >> 2) + ((frames[base + getIndex() * 5 + time] & 0x3f) << 6);

            // activeTime takes the top two bits of the second byte as its low bits and the bottom
            // two bits of the third byte as its high bits, giving 0 to 15.
            activeTime = (frames[base + getIndex() * 5 + time++] & 0xc0) >> 6;
            activeTime += (frames[base + getIndex() * 5 + time] & 0x03) << 2;
            // calorie takes the top six bits of the third byte plus the low four bits of the
            // fourth byte shifted by 6, giving 0 to 1023.
            calorie = ((frames[base + getIndex() * 5 + time++] & 0xfc) >> 2);
            calorie += (frames[base + getIndex() * 5 + time] & 0x0f) << 6;
            // distance takes the fourth byte's top nibble as its low four bits and the whole fifth
            // byte shifted by 4, giving 0 to 4095.
            distance = ((frames[base + getIndex() * 5 + time++] & 0xf0) >> 4);
            distance += (frames[base + getIndex() * 5 + time] & 0xff) << 4;
        }
    }

    @Override
    public String toString() {

        StringBuilder text = new StringBuilder();

        text.append(String.format(Locale.getDefault(),
                "isHead: %s, 步數: %d, 卡路里: %d, 距離: %d, 活躍時間: %d, \n",
                isHead() ? "是" : "否",
                getSteps(),
                getCalorie(),
                getDistance(),
                getActiveTime()
        ));

        return text.toString();
    }

    @Override
    public SportPacket getPacket(byte[] bytes) {
        return new SportPacket(bytes);
    }
}
