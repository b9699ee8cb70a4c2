/*
 * Builds the sit-alarm setting command from a start and end time of day plus a repeat period, sent
 * as six bytes. getRemoveCommand sends the same command code with all six bytes set to zero.
 */
package jalrivan.com.core.command.setting;

import jalrivan.com.core.enumeration.CommandKit;

import java.util.Calendar;
import java.util.Date;

/**
 * 좌석에 앉은 시간이 경과 시 마다 진동을 발생시키는 명령어 클래스
 */
public class SettingSitAlarmKit extends BaseSettingKit {

    public SettingSitAlarmKit(CommandKit command, byte[] pData) {
        super(command, pData);
    }

    /**
     * Only the hour and minute are read from start and end, in the default time zone of
     * Calendar.getInstance(); the date and seconds are dropped.
     */
    public static byte[] getCommand(Date start, Date end, int period){
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(start);
        int startHour = calendar.get(Calendar.HOUR_OF_DAY);
        int startMin = calendar.get(Calendar.MINUTE);

        calendar.setTime(end);
        int endHour = calendar.get(Calendar.HOUR_OF_DAY);
        int endMin = calendar.get(Calendar.MINUTE);

        byte[] periodBytes = getBytes(period);
        // The period defaults to low 1 and high 0; these values are kept when getBytes yields
        // neither one nor two elements.
        byte periodLow = (byte) 1;
        byte periodHigh = (byte) 0;

        if (periodBytes.length == 1) {
            periodLow = periodBytes[0];
        }
        else if (periodBytes.length == 2) {
            periodLow = periodBytes[1];
            periodHigh = periodBytes[0];
        }

        byte[] data = new byte[] {
                getByte(startHour),
                getByte(startMin),
                getByte(endHour),
                getByte(endMin),
                periodLow,
                periodHigh,
        };
        return new SettingSitAlarmKit(CommandKit.SettingSitAlarm, data).makeCommand();
    }

    public static byte[] getRemoveCommand() {
        byte[] data = new byte[] {
                getByte(0),
                getByte(0),
                getByte(0),
                getByte(0),
                getByte(0),
                getByte(0),
        };
        return new SettingSitAlarmKit(CommandKit.SettingSitAlarm, data).makeCommand();
    }
}
