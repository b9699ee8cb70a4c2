/*
 * Builds the gesture-notification begin command from the NotificationGestureBegin code and an
 * empty payload, framed by the inherited makeCommand.
 */
package jalrivan.com.core.command.setting;

import jalrivan.com.core.enumeration.CommandKit;

public class SettingNotifictaionGestureBeginKit extends BaseSettingKit {
    public SettingNotifictaionGestureBeginKit(CommandKit command, byte[] pData) {
        super(command, pData);
    }

    public static byte[] getCommand() {
        return new SettingNotifictaionGestureBeginKit(CommandKit.NotificationGestureBegin, new byte[]{}).makeCommand();
    }
}
