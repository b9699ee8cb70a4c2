/*
 * Builds the alarm-setting command from seven payload bytes in a fixed order: slot index, on flag,
 * alarm type, hour, minute, period minutes and period hours. Each int is narrowed by getByte and
 * the type by its own toByte, then makeCommand frames the result. The period minutes are logged
 * before encoding.
 */
package jalrivan.com.core.command.setting;

import jalrivan.com.core.enumeration.AlarmType;
import jalrivan.com.core.enumeration.CommandKit;
import jalrivan.com.core.util.CoreLogger;

/**
 * 알람 설정 명령 클래스
 */
public class SettingAlarmKit extends BaseSettingKit {

    public SettingAlarmKit(CommandKit command, byte[] pData) {
        super(command, pData);
    }

    public static byte[] getCommand(int index, boolean isOn, AlarmType type, int hour, int minute, int periodMin, int periodHour){
        CoreLogger.d("SettingAlarmKit getCommand: " + periodMin);
        byte[] data = new byte[] {
                getByte(index),
                // the device expects 0 when the alarm is on
                (byte) (isOn ? 0 : 1),
                type.toByte(),
                getByte(hour),
                getByte(minute),
                getByte(periodMin),
                getByte(periodHour),
        };
        return new SettingAlarmKit(CommandKit.SettingAlarm, data).makeCommand();
    }
}
