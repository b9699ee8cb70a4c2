/*
 * Builds the frames that turn bodhi mode on and off, each through its own CommandKit entry.
 */
package jalrivan.com.core.command.setting;

import jalrivan.com.core.enumeration.CommandKit;

/**
 * Switches bodhi mode on (payload 01) or off (payload 00).
 */
public class SettingBodhiModeKit extends BaseSettingKit {
    public SettingBodhiModeKit(CommandKit command, byte[] pData) {
        super(command, pData);
    }

    /**
     * BaseSettingKit places the payload byte at index 3, after the kit's third byte.
     */
    public static byte[] getStartCommand() {
        return new SettingBodhiModeKit(CommandKit.SettingBodhiStart, new byte[]{1}).makeCommand();
    }

    public static byte[] getStopCommand() {
        return new SettingBodhiModeKit(CommandKit.SettingBodhiStop, new byte[]{0}).makeCommand();
    }
}
