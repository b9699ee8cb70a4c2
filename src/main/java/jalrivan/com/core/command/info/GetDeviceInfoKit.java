/*
 * Requests device information with an empty payload and decodes the fixed-position reply into a
 * DeviceInfoResponse.
 */
package jalrivan.com.core.command.info;

import jalrivan.com.core.enumeration.BatteryStatus;
import jalrivan.com.core.enumeration.CommandKit;
import jalrivan.com.core.response.DeviceInfoResponse;
import jalrivan.com.core.util.DIErrorCode;
import jalrivan.com.core.util.DIException;

public class GetDeviceInfoKit extends BaseInfoKit {

    public GetDeviceInfoKit(CommandKit action, byte[] value) {
        super(action, value);
    }

    public static byte[] getCommand() {
        byte[] param = new byte[]{};
        return new GetDeviceInfoKit(CommandKit.GetDeviceInfo, param).makeCommand();
    }

    /**
     * Reads fields from fixed indexes 2 to 11, so the reply must hold at least 12 bytes. Only
     * NumberFormatException is mapped to ResponseError; a short array throws
     * ArrayIndexOutOfBoundsException to the caller.
     */
    public static DeviceInfoResponse getResponse(byte[] value) throws DIException {
        try {
            int batteryLevelRange = getInt(value[2]);
            int updateTime = getInt(value[3]);
            BatteryStatus batteryStatus = BatteryStatus.getStatus(value[4]);
            int batteryLevel = getInt(value[5]);
            // Flags are true only when the byte is exactly 1, so 2 or 0xFF read as false.
            boolean is_chize_bead = getBoolean((byte) 1, value[6]);
            boolean enable_beads = getBoolean((byte) 1, value[7]);
            // Kept as four hex digits rather than a number: bytes 0x12, 0x34 give "1234".
            String snid = getString(value[8], value[9]);

            int support_function = getInt(value[10]);
            boolean support_dfu = getBoolean((byte) 1, value[11]);

            return new DeviceInfoResponse(batteryLevelRange, updateTime, snid, batteryStatus, batteryLevel, is_chize_bead, enable_beads, support_function, support_dfu);
        } catch (NumberFormatException e) {
            throw DIException.build(DIErrorCode.ResponseError);
        }
    }
}
