/*
 * Builds the data-reset command from the ResetData code and an empty payload, framed by the
 * inherited makeCommand.
 */
package jalrivan.com.core.command.setting;

import jalrivan.com.core.enumeration.CommandKit;

public class SettingResetDataKit extends BaseSettingKit {
    public SettingResetDataKit(CommandKit command, byte[] pData) {
        super(command, pData);
    }

    public static byte[] getCommand() {
        return new SettingResetDataKit(CommandKit.ResetData, new byte[]{}).makeCommand();
    }
}
