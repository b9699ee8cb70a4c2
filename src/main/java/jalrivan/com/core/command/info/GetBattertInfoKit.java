/*
 * Builds the battery-report request and decodes its reply, field by field, into a
 * BatteryInfoResponse.
 */
package jalrivan.com.core.command.info;

import jalrivan.com.core.enumeration.BatteryStatus;
import jalrivan.com.core.enumeration.BatteryType;
import jalrivan.com.core.enumeration.CommandKit;
import jalrivan.com.core.response.BatteryInfoResponse;

/**
 * Requests the battery report. Reply: [2] type, [3..4] voltage, [5] status, [6] power level,
 * [7..10] usage time, [11..14] service life; numbers little-endian.
 */
public class GetBattertInfoKit extends BaseInfoKit {

    public GetBattertInfoKit(CommandKit action, byte[] value) {
        super(action, value);
    }

    public static byte[] getCommand() {
        // With an empty payload, BaseInfoKit's plain framing leaves a frame of just the id and the
        // key.
        return new GetBattertInfoKit(CommandKit.InfoBattery, new byte[]{}).makeCommand();
    }

    /**
     * A reply shorter than 15 bytes throws ArrayIndexOutOfBoundsException at the first missing
     * index.
     */
    public static BatteryInfoResponse getResponse(byte[] value) {
        BatteryInfoResponse response = BatteryInfoResponse.getResponse();
        response.setBatteryType(BatteryType.getType(value[2]));
        // The indices go in highest first, which is the order that reads the little-endian field
        // described above; the four-byte fields below follow the same pattern.
        response.setVoltage(getInt(value[4], value[3]));
        response.setBatteryStatus(BatteryStatus.getStatus(value[5]));
        response.setPowerLevel(getInt(value[6]));
        response.setUsingTime(getLong(value[10], value[9], value[8], value[7]));
        response.setUsingLife(getLong(value[14], value[13], value[12], value[11]));
        return response;
    }
}
