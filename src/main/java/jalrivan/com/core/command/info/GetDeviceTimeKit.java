/*
 * Builds the device-clock request and turns its reply into a DeviceTimeResponse of epoch seconds
 * and a GMT offset.
 */
package jalrivan.com.core.command.info;

import jalrivan.com.core.enumeration.CommandKit;
import jalrivan.com.core.response.DeviceTimeResponse;

/**
 * Requests the device clock. Reply: epoch seconds at [2..5] little-endian, GMT hours at [6].
 */
public class GetDeviceTimeKit extends BaseInfoKit {

    public GetDeviceTimeKit(CommandKit action, byte[] value) {
        super(action, value);
    }

    public static byte[] getCommand() {
        return new GetDeviceTimeKit(CommandKit.InfoTime, new byte[]{}).makeCommand();
    }

    /**
     * The reply needs at least 7 bytes; value[6] widens to int with its sign, so a byte of 0xFB
     * gives a GMT of -5.
     */
    public static DeviceTimeResponse getResponse(byte[] value) {
        return new DeviceTimeResponse(CommandKit.InfoTime, true, null,
                getLong(value[5], value[4], value[3], value[2]), value[6]);
    }
}
