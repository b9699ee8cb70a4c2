/*
 * Turns the upgrade reply into a BaseResponse according to its status byte.
 */
package jalrivan.com.core.command.upgrade;

import jalrivan.com.core.command.BaseKit;
import jalrivan.com.core.enumeration.CommandKit;
import jalrivan.com.core.response.BaseResponse;
import jalrivan.com.core.util.DIErrorCode;
import jalrivan.com.core.util.DIException;

/**
 * Reads the upgrade reply: status byte 2 is zero on success.
 */
public class UpgradeKit extends BaseKit {
    public UpgradeKit(CommandKit kit, byte[] value) {
        super(kit, value);
    }

    /**
     * The response succeeds only when byte 2 equals NOT_HANDLING; any other status gives a failed
     * response that carries a CommandError exception, and a reply shorter than 3 bytes throws.
     */
    public static BaseResponse handleBindResult(byte[] value) {
        if (value[2] == NOT_HANDLING) {
            return new BaseResponse(CommandKit.Upgrade, true, null);
        }
        return new BaseResponse(CommandKit.Upgrade, false, DIException.build(DIErrorCode.CommandError));
    }
}
