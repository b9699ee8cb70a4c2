/*
 * Builds the log-end command: the LogEnd code with a three-byte zero payload, turned into bytes by
 * the inherited makeCommand.
 */
package jalrivan.com.core.command.log;

import jalrivan.com.core.command.setting.BaseSettingKit;
import jalrivan.com.core.enumeration.CommandKit;

public class LogEndKit extends BaseSettingKit {
    public LogEndKit(CommandKit command, byte[] pData){
        super(command, pData);
    }

    public static byte[] getCommand(){
        return new LogEndKit(CommandKit.LogEnd, new byte[]{0x00, 0x00, 0x00}).makeCommand();
    }
}
