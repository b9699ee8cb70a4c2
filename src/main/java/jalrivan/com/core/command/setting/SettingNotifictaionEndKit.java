/*
 * Builds the notification-end command: the NotificationEnd code with a three-byte zero payload,
 * framed by the inherited makeCommand.
 */
package jalrivan.com.core.command.setting;

import jalrivan.com.core.enumeration.CommandKit;

public class SettingNotifictaionEndKit extends BaseSettingKit {
    public SettingNotifictaionEndKit(CommandKit command, byte[] pData) {
        super(command, pData);
    }

    public static byte[] getCommand() {
        return new SettingNotifictaionEndKit(CommandKit.NotificationEnd, new byte[]{0x00, 0x00, 0x00}).makeCommand();
    }
}
