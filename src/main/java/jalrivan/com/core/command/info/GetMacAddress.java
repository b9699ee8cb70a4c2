/*
 * Builds the MAC-address request and joins the reply's six address bytes into colon-separated
 * text.
 */
package jalrivan.com.core.command.info;

import jalrivan.com.core.enumeration.CommandKit;

/**
 * Requests the device MAC address, which the reply carries in bytes 2 to 7.
 */
public class GetMacAddress extends BaseInfoKit {

    public GetMacAddress(CommandKit action, byte[] value) {
        super(action, value);
    }

    public static byte[] getCommand() {
        return new GetMacAddress(CommandKit.InfoMac, new byte[]{}).makeCommand();
    }

    public static String getResponse(byte[] value) {
        // Starting the builder with the first part lets the loop put a colon before each of bytes
        // 3 to 7, which gives six parts and five colons; the reply needs at least 8 bytes.
        StringBuilder mac = new StringBuilder(getString(value[2]));
        for (int i = 3; i < 8; i++) {
            mac.append(':').append(getString(value[i]));
        }
        return mac.toString();
    }
}
