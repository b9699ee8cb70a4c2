package jalrivan.com.core.command;

import jalrivan.com.core.enumeration.CommandKit;

/**
 * Asks the device to enter firmware upgrade (DFU) mode.
 */
public class DfuCommand {
    public static byte[] getCommand() {
        return new BaseKit(CommandKit.Upgrade, new byte[]{}).makeCommand();
    }
}
