/*
 * Requests the total lap count and reads it from reply bytes 2 to 5 into a RealTimeBeadsResponse.
 */
package jalrivan.com.core.command.info;

import jalrivan.com.core.enumeration.CommandKit;
import jalrivan.com.core.response.RealTimeBeadsResponse;

public class GetRealTimeBeads extends BaseInfoKit {


    public GetRealTimeBeads(CommandKit action, byte[] value) {
        super(action, value);
    }

    public static byte[] getCommand() {
        byte[] param = new byte[]{};
        return new GetRealTimeBeads(CommandKit.InfoTotalLaps, param).makeCommand();
    }

    public static RealTimeBeadsResponse getResponse(byte[] value) {
        RealTimeBeadsResponse response = RealTimeBeadsResponse.getResponse();

        // The field is little-endian, so index 5 is passed first to put the most significant byte
        // at the front of the hex text: bytes 10 27 00 00 become "00002710".
        response.setTotalLaps(getLong(value[5], value[4], value[3], value[2]));
        return response;
    }
}
