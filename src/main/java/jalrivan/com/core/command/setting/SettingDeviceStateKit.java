/*
 * Builds the device-state setting command, whose single payload byte is the DeviceState's own
 * toByte value, framed by the inherited makeCommand.
 */
package jalrivan.com.core.command.setting;

import jalrivan.com.core.enumeration.CommandKit;
import jalrivan.com.core.enumeration.DeviceState;

/**
 * 장치상태 설정 명령어 클래스
 */
public class SettingDeviceStateKit extends BaseSettingKit {
    public SettingDeviceStateKit(CommandKit command, byte[] pData){
        super(command, pData);
    }

    public static byte[] getCommand(DeviceState deviceState){
        byte[] data = new byte[] {
                deviceState.toByte()
        };
        return new SettingDeviceStateKit(CommandKit.SettingDeviceState, data).makeCommand();
    }

}
