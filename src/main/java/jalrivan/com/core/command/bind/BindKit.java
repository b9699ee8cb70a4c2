/*
 * Encodes the bind request frame and decodes the device's bind reply into a BaseResponse. The
 * request payload is four zero bytes followed by up to ten bytes of masterId, and the reply's
 * status sits at index 2.
 */
package jalrivan.com.core.command.bind;

import jalrivan.com.core.command.BaseKit;
import jalrivan.com.core.enumeration.CommandKit;
import jalrivan.com.core.response.BaseResponse;
import jalrivan.com.core.util.DIErrorCode;
import jalrivan.com.core.util.DIException;

public class BindKit extends BaseKit {

    //region Property
    public static final byte BIND_SUCCESS = (byte) 0x00;
    public static final byte BIND_FAILURE = (byte) 0x01;
    //endregion

    public BindKit(CommandKit action, byte[] value) {
        super(action, value);
    }

    public static byte[] getCommand(int deviceType, byte[] masterId) {
        // Sized to the full masterId even though at most ten bytes are copied; BaseKit then pads
        // or truncates the array to 18.
        byte[] param = new byte[masterId.length + 4];
        param[0] = (byte) 0x00;
        param[1] = (byte) 0x00;
        param[2] = (byte) 0x00;
        param[3] = (byte) 0x00;
        int masterIdLength = Math.min(masterId.length, 10);
        for (int i = 0; i < masterIdLength; i++) {
            param[i + 4] = masterId[i];
        }
        return new BindKit(CommandKit.Bind, param).makeCommand();
    }

    public static BaseResponse getResponse(byte[] value) throws DIException {
        // 0x00 is both NOT_HANDLING and BIND_SUCCESS, so a zero status counts as success.
        if (value[2] == NOT_HANDLING || value[2] == BIND_SUCCESS) {
            return new BaseResponse(CommandKit.Bind, true, null);
        }
        if (value[2] == BIND_FAILURE) {
            return new BaseResponse(CommandKit.Bind, false, DIException.build(DIErrorCode.BindFailure));
        }
        // Any other status, for example 0x02, throws rather than returning a failed response.
        throw new DIException(DIErrorCode.Default, null);
    }
}
