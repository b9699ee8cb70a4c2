/*
 * Builds the notification-start command: the NotificationStart code with a three-byte zero
 * payload, framed by the inherited makeCommand.
 */
package jalrivan.com.core.command.setting;

import jalrivan.com.core.enumeration.CommandKit;

public class SettingNotifictaionBeginKit extends BaseSettingKit {
    public SettingNotifictaionBeginKit(CommandKit command, byte[] pData) {
        super(command, pData);
    }

    public static byte[] getCommand() {
        return new SettingNotifictaionBeginKit(CommandKit.NotificationStart, new byte[]{0x00, 0x00, 0x00}).makeCommand();
    }
}
