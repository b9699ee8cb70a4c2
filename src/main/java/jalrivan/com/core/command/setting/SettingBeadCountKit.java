/*
 * Builds the bead-count setting command from a two-byte payload, a type and a count, each snapped
 * to one of the constants below.
 */
package jalrivan.com.core.command.setting;

import jalrivan.com.core.enumeration.CommandKit;

/**
 * 비즈수 단 설정 명령어 클래스
 */
public class SettingBeadCountKit extends BaseSettingKit {
    public static final byte type1 = (byte) 1;
    public static final byte type2 = (byte) 2;

    public static final byte count10 = (byte) 10;
    public static final byte count16 = (byte) 16;

    public SettingBeadCountKit(CommandKit command, byte[] pData){
        super(command, pData);
    }

    /**
     * Any type other than 2 sends type1, and any count other than 16 sends count10; for example,
     * (3, 12) sends {1, 10}.
     */
    public static byte[] getCommand (int type, int countType) {
        byte[] data = new byte[] {
                type == 2 ? type2 : type1,
                countType == 16 ? count16 : count10
        };
        return new SettingBeadCountKit(CommandKit.SettingBeadCount, data).makeCommand();
    }
}
