/*
 * Builds the log-enable setting command with a single payload byte: 1 when isOn is true and 0
 * otherwise.
 */
package jalrivan.com.core.command.setting;

import jalrivan.com.core.enumeration.CommandKit;

public class SettingLogEnableKit extends BaseSettingKit {

    public SettingLogEnableKit(CommandKit command, byte[] pData) {
        super(command, pData);
    }

    public static byte[] getCommand(boolean isOn){
        byte[] data = new byte[] {
                (byte) (isOn ? 0x01 : 0x00)
        };
        return new SettingLogEnableKit(CommandKit.SettingLogEnable, data).makeCommand();
    }
}
