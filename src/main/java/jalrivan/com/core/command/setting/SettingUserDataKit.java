/*
 * Builds the user body-data command from nine payload bytes: gender, height as two bytes, age,
 * weight as two bytes, hand side, wrist size and average step length, all framed by makeCommand.
 */
package jalrivan.com.core.command.setting;

import jalrivan.com.core.enumeration.CommandKit;

/**
 * 사용자 신체정보 설정 명령어
 */
public class SettingUserDataKit extends BaseSettingKit {

    public SettingUserDataKit(CommandKit command, byte[] pData) {
        super(command, pData);
    }

    public static byte[] getCommand(int gender, int height, int age, int weight, int leftOrRight, int wristSize, int avgStepLen){
        byte[] hBytes = BaseSettingKit.getBytes(height);
        byte[] wBytes = BaseSettingKit.getBytes(weight);

        byte hHigh = 0;
        byte hLow = 0, wLow = 0;

        // Two elements are read high then low and sent low then high, so {0x01, 0x04} is sent as
        // 0x04, 0x01. Any other length leaves both bytes 0, and weight below follows the same
        // rule.
        if (hBytes.length == 2) {
            hHigh = hBytes[0];
            hLow = hBytes[1];
        }
        else if (hBytes.length == 1) {
            hLow = hBytes[0];
        }

        byte wHigh = 0;

        if (wBytes.length == 2) {
            wHigh = wBytes[0];
            wLow= wBytes[1];
        }
        else if (wBytes.length == 1) {
            wLow = wBytes[0];
        }

        byte[] data = new byte[] {
                getByte(gender),
                hLow,
                hHigh,
                getByte(age),
                wLow,
                wHigh,
                getByte(leftOrRight),
                getByte(wristSize),
                getByte(avgStepLen)
        };
        return new SettingUserDataKit(CommandKit.SettingUserInfo, data).makeCommand();
    }
}
