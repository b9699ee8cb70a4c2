/*
 * Builds the real-time log command from the LogRealTime code and a three-byte zero payload, framed
 * by the inherited makeCommand.
 */
package jalrivan.com.core.command.log;

import jalrivan.com.core.command.setting.BaseSettingKit;
import jalrivan.com.core.enumeration.CommandKit;

public class LogRealtimeKit extends BaseSettingKit {
    public LogRealtimeKit(CommandKit command, byte[] pData){
        super(command, pData);
    }

    public static byte[] getCommand(){
        return new LogRealtimeKit(CommandKit.LogRealTime, new byte[]{0x00, 0x00, 0x00}).makeCommand();
    }
}
