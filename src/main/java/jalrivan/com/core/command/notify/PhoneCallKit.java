/*
 * Builds a PhoneCalls notification whose whole payload is the single messageCount byte, framed by
 * makeCommand inherited through BaseNotifyKit.
 */
package jalrivan.com.core.command.notify;

import jalrivan.com.core.enumeration.CommandKit;

public class PhoneCallKit extends BaseNotifyKit {
    public PhoneCallKit(CommandKit command, byte[] pData){
        super(command, pData);
    }

    public static byte[] getNotifyCommand(byte messageCount){
        byte[] data = new byte[] {messageCount};
        return new PhoneCallKit(CommandKit.PhoneCalls, data).makeCommand();
    }
}
