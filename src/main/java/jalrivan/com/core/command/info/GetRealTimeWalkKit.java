/*
 * Requests real-time walking totals and decodes four 4-byte little-endian counters into a
 * RealTimeWalkResponse.
 */
package jalrivan.com.core.command.info;

import jalrivan.com.core.enumeration.CommandKit;
import jalrivan.com.core.response.RealTimeWalkResponse;

public class GetRealTimeWalkKit extends BaseInfoKit {

    public GetRealTimeWalkKit(CommandKit action, byte[] value) {
        super(action, value);
    }

    public static byte[] getCommand() {
        byte[] param = new byte[]{};
        return new GetMacAddress(CommandKit.InfoWalk, param).makeCommand();
    }

    public static RealTimeWalkResponse getResponse(byte[] value) {
        RealTimeWalkResponse response = RealTimeWalkResponse.getResponse();
        // Each counter takes four bytes, highest index first, at 2 to 5, 6 to 9, 10 to 13 and 14
        // to 17, so the reply needs at least 18 bytes.
        response.setTotalSteps(getLong(value[5], value[4], value[3], value[2]));
        response.setTotalCal(getLong(value[9], value[8], value[7], value[6]));
        response.setTotalDistance(getLong(value[13], value[12], value[11], value[10]));
        response.setTotalActivityTime(getLong(value[17], value[16], value[15], value[14]));
        return response;
    }
}
