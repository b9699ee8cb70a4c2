/*
 * Holds the date and count fields shared by sync head packets; subclasses fill them from the frame
 * bytes in their fetchPacket overrides. Here fetchPacket only runs the BasePacket step and calls
 * getValues without keeping the result, so a plain instance keeps every field at zero.
 */
package jalrivan.com.core.command.sync.packet;

public class BaseHeadPacket extends BasePacket {

    // 年
    protected int year;
    // 月
    protected int month;
    // 日
    protected int day;
    // items數量
    protected int numberOfItems;
    // 封包數量
    protected int numberOfPackets;
    // serials數量
    protected int numberOfSerials;
    // 開始時間
    protected long startTime;

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public int getDay() {
        return day;
    }

    public int getNumberOfItems() {
        return numberOfItems;
    }

    public int getNumberOfPackets() {
        return numberOfPackets;
    }

    public int getNumberOfSerials() {
        return numberOfSerials;
    }

    /**
     * fetchPacket is overridable, so when it is called from this constructor a subclass override
     * runs before that subclass's own field initializers.
     */
    public BaseHeadPacket(byte[] bytes) {
        super(bytes);

        fetchPacket();
    }

    @Override
    protected void fetchPacket() {
        super.fetchPacket();

        getValues();
    }

    @Override
    public BaseHeadPacket getPacket(byte[] bytes) {
        return new BaseHeadPacket(bytes);
    }
}
