/*
 * Builds the drink-notify setting frame, which carries nothing beyond the id, the key and the
 * kit's third byte.
 */
package jalrivan.com.core.command.setting;

import jalrivan.com.core.enumeration.CommandKit;

public class SettingDrinkNotifyKit extends BaseSettingKit {
    public SettingDrinkNotifyKit(CommandKit command, byte[] pData) {
        super(command, pData);
    }

    public static byte[] getCommand() {
        return new SettingDrinkNotifyKit(CommandKit.SettingDrinkNotify, new byte[]{}).makeCommand();
    }
}
