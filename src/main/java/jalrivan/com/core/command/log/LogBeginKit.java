/*
 * Builds the log-begin command: the LogBegin code with a three-byte zero payload, turned into
 * bytes by the inherited makeCommand.
 */
package jalrivan.com.core.command.log;

import jalrivan.com.core.command.setting.BaseSettingKit;
import jalrivan.com.core.enumeration.CommandKit;

public class LogBeginKit extends BaseSettingKit {
    public LogBeginKit(CommandKit command, byte[] pData){
        super(command, pData);
    }

    public static byte[] getCommand(){
        return new LogBeginKit(CommandKit.LogBegin, new byte[]{0x00, 0x00, 0x00}).makeCommand();
    }
}
