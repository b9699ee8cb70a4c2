/*
 * Builds the time-setting command under one SettingTime code in two payload shapes: eight bytes of
 * calendar fields, or five bytes of a packed time plus a GMT offset.
 */
package jalrivan.com.core.command.setting;

import jalrivan.com.core.enumeration.CommandKit;

/**
 * 시간 설정 명령어 클래스
 */
public class SettingTimeKit extends BaseSettingKit {

    public SettingTimeKit(CommandKit command, byte[] pData) {
        super(command, pData);
    }

    public static byte[] getCommand(int year, int month, int day
            , int hour, int min, int sec
            , int gmt){
        byte[] yearBytes = getBytes(year);
        byte yearHigh = 0;
        byte yearLow = 0;
        // A two-element year is sent low then high, so {0x01, 0x02} goes out as 0x02, 0x01. Any
        // other length sends the first element as low, with high 0.
        if (yearBytes.length == 2) {
            yearLow = yearBytes[1];
            yearHigh = yearBytes[0];
        }
        else {
            yearLow = yearBytes[0];
        }

        byte[] data = new byte[] {
                yearLow,
                yearHigh,
                getByte(month),
                getByte(day),
                getByte(hour),
                getByte(min),
                getByte(sec),
                getByte(gmt)
        };
        return new SettingTimeKit(CommandKit.SettingTime, data).makeCommand();
    }

    /**
     * getBytes(time) must yield at least four elements. The first four go out in reverse order,
     * element 3 first, followed by the GMT byte.
     */
    public static byte[] getCommand(long time, int gmt) {
        byte[] timeBytes = getBytes(time);
        byte[] data = new byte[] {
                timeBytes[3],
                timeBytes[2],
                timeBytes[1],
                timeBytes[0],
                getByte(gmt)
        };
        return new SettingTimeKit(CommandKit.SettingTime, data).makeCommand();
    }
}
