/*
 * Encodes the bulk-end request and parses the log packets that answer it. getFirstPacketResponse
 * must handle the header packet first, because it stores that header in the static
 * firstLogResponse. getResponse then copies the header's first-message time, packet count and
 * format into each later response, and uses that format to decide how to split the packet.
 */
package jalrivan.com.core.command.log;

import jalrivan.com.core.command.setting.BaseSettingKit;
import jalrivan.com.core.enumeration.CommandKit;
import jalrivan.com.core.response.LogResponse;

public class LogBulkEndKit extends BaseSettingKit {
    public LogBulkEndKit(CommandKit command, byte[] pData){
        super(command, pData);
    }

    public static byte[] getCommand(){
        return new LogBulkEndKit(CommandKit.LogBulkEnd, new byte[]{}).makeCommand();
    }

    /**
     * Kept per class: LogBulkKit has its own field of this name, so a header parsed there is not
     * seen here.
     */
    public static LogResponse firstLogResponse;
    /**
     * Needs at least three bytes, or at least seven in format 1. For example, a 10-byte format-1
     * packet yields a message from indices 7 to 9. Other formats copy from index 2, so the packet
     * byte is included.
     */
    public static LogResponse getResponse(byte[] data) {
        LogResponse response = LogResponse.getResponse();
        if (firstLogResponse != null) {
            response.setFirstLogMessageTime(firstLogResponse.getFirstLogMessageTime());
            response.setPacketCount(firstLogResponse.getPacketCount());
            response.setLogMessageFormat(firstLogResponse.getLogMessageFormat());
        }
        response.setFirst(false);
        response.setPacket(BaseSettingKit.getInt(data[2]));
        if (response.getLogMessageFormat() == 1) {
            // format 1: time stamp in bytes 3..6, message from byte 7
            response.setLogMesssageTime(BaseSettingKit.getLong(data[6], data[5], data[4], data[3]));
            byte[] message = new byte[data.length - 7];
            for (int i = 7; i < data.length; i++) {
                message[i - 7] = data[i];
            }
            response.setLogMessage(BaseSettingKit.getAscii(message));
        } else {
            byte[] message = new byte[data.length - 2];
            for (int i = 2; i < data.length ; i++) {
                message[i - 2] = data[i];
            }
            response.setLogMessage(BaseSettingKit.getAscii(message));
        }

        return response;
    }

    /**
     * Needs nine bytes: packet number at 2, time at 3 to 6 (passed to getLong highest index
     * first), format at 7 and packet count at 8.
     */
    public static LogResponse getFirstPacketResponse(byte[] data) {
        firstLogResponse = LogResponse.getResponse();
        firstLogResponse.setPacket(BaseSettingKit.getInt(data[2]));
        firstLogResponse.setFirstLogMessageTime(BaseSettingKit.getLong(data[6], data[5], data[4], data[3]));
        firstLogResponse.setLogMessageFormat(BaseSettingKit.getInt(data[7]));
        firstLogResponse.setPacketCount(BaseSettingKit.getInt(data[8]));
        firstLogResponse.setFirst(true);

        return firstLogResponse;
    }
}
