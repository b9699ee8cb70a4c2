/*
 * Encodes the unbind request and maps the status byte at index 2 of the reply to a BaseResponse. A
 * status of 0x00 or 0x14 succeeds, 0x15 fails with UnBindFailure, and anything else throws
 * DIException.
 */
package jalrivan.com.core.command.bind;

import jalrivan.com.core.command.BaseKit;
import jalrivan.com.core.enumeration.CommandKit;
import jalrivan.com.core.response.BaseResponse;
import jalrivan.com.core.util.DIErrorCode;
import jalrivan.com.core.util.DIException;

public class UnBindKit extends BaseKit {

    //region Property
    public static final byte UNBIND_SUCCESS = (byte) 0x14;
    public static final byte UNBIND_FAILURE = (byte) 0x15;
    //endregion

    public UnBindKit(CommandKit action, byte[] value) {
        super(action, value);
    }

    public static byte[] getCommand() {
        // BaseKit pads these four zero bytes to 18, so the whole payload is zero.
        return new UnBindKit(CommandKit.UnBind, new byte[] { 0x00, 0x00, 0x00, 0x00 }).makeCommand();
    }

    public static BaseResponse getResponse(byte[] value) throws DIException {
        if (value[2] == NOT_HANDLING || value[2] == UNBIND_SUCCESS) {
            return new BaseResponse(CommandKit.UnBind, true, null);
        }
        if (value[2] == UNBIND_FAILURE) {
            return new BaseResponse(CommandKit.UnBind, false, DIException.build(DIErrorCode.UnBindFailure));
        }
        throw new DIException(DIErrorCode.Default, null);
    }
}
