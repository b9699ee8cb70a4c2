/*
 * Builds the supported-functions request and wraps every reply byte after the id and key into a
 * SupportFunctionsResponse.
 */
package jalrivan.com.core.command.info;

import jalrivan.com.core.enumeration.CommandKit;
import jalrivan.com.core.response.SupportFunctionsResponse;

import java.util.Arrays;

/**
 * Requests the supported functions; the reply's flag bytes follow the id and key.
 */
public class GetSupportFunctionsKit extends BaseInfoKit {

    public GetSupportFunctionsKit(CommandKit action, byte[] value) {
        super(action, value);
    }

    public static byte[] getCommand() {
        return new GetSupportFunctionsKit(CommandKit.InfoFunctions, new byte[]{}).makeCommand();
    }

    /**
     * copyOfRange makes a new array, so the response does not share the reply buffer; a 2-byte
     * reply gives an empty array, and a shorter reply throws.
     */
    public static SupportFunctionsResponse getResponse(byte[] value) {
        return new SupportFunctionsResponse(CommandKit.InfoFunctions, true, null,
                Arrays.copyOfRange(value, 2, value.length));
    }
}
