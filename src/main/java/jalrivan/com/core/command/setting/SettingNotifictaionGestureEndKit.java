/*
 * Builds the gesture-notification end command from the NotificationGestureEnd code and an empty
 * payload, framed by the inherited makeCommand.
 */
package jalrivan.com.core.command.setting;

import jalrivan.com.core.enumeration.CommandKit;

public class SettingNotifictaionGestureEndKit extends BaseSettingKit {
    public SettingNotifictaionGestureEndKit(CommandKit command, byte[] pData) {
        super(command, pData);
    }

    public static byte[] getCommand() {
        return new SettingNotifictaionGestureEndKit(CommandKit.NotificationGestureEnd, new byte[]{}).makeCommand();
    }
}
