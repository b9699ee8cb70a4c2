/*
 * Keeps the supported-functions flag bytes and prints them as hexadecimal pairs.
 */
package jalrivan.com.core.response;

import jalrivan.com.core.enumeration.CommandKit;
import jalrivan.com.core.util.DIException;

/**
 * Supported-functions reply: the function flag bytes as the device sent them.
 */
public class SupportFunctionsResponse extends BaseResponse {
    private final byte[] functions;

    public SupportFunctionsResponse(CommandKit commandKit, boolean success, DIException error, byte[] functions) {
        super(commandKit, success, error);
        // The array is stored as given, so later changes to it show up here.
        this.functions = functions;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("functions:");
        for (byte b : functions) {
            // Formatter prints a byte as its unsigned value, so {0x01, (byte) 0xFF} gives
            // "functions: 01 FF".
            sb.append(String.format(" %02X", b));
        }
        return sb.toString();
    }
}
