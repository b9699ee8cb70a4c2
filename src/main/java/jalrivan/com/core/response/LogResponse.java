/*
 * Log entry record for bulk log transfer. getResponse creates an empty successful instance tagged
 * LogBulkBegin. The caller fills in the packet number, packet count, message format, message text,
 * entry time, first entry's time and an isFirst marker through setters. toString turns both stored
 * times into dates and lists every field on one tab-separated line.
 */
package jalrivan.com.core.response;

import jalrivan.com.core.enumeration.CommandKit;
import jalrivan.com.core.util.DIException;

import java.util.Calendar;
import java.util.Locale;

public class LogResponse extends BaseResponse {

    private int packet;
    /**
     * Both time fields hold seconds; toString multiplies them by 1000 to get the epoch
     * milliseconds that Calendar expects.
     */
    private long logMesssageTime;
    private int logMessageFormat;
    private int packetCount;
    private long firstLogMessageTime;
    private String logMessage;
    private boolean isFirst = false;

    public LogResponse(CommandKit commandKit, boolean success, DIException error) {
        super(commandKit, success, error);
    }

    public int getPacket() {
        return packet;
    }

    public void setPacket(int packet) {
        this.packet = packet;
    }

    public long getFirstLogMessageTime() {
        return firstLogMessageTime;
    }

    public void setFirstLogMessageTime(long firstLogMessageTime) {
        this.firstLogMessageTime = firstLogMessageTime;
    }

    public void setLogMesssageTime(long logMesssageTime) {
        this.logMesssageTime = logMesssageTime;
    }

    public long getLogMesssageTime() {
        return logMesssageTime;
    }

    public int getLogMessageFormat() {
        return logMessageFormat;
    }

    public void setLogMessageFormat(int logMessageFormat) {
        this.logMessageFormat = logMessageFormat;
    }

    public boolean isFirst() {
        return isFirst;
    }

    public void setFirst(boolean first) {
        isFirst = first;
    }

    public int getPacketCount() {
        return packetCount;
    }

    public void setPacketCount(int packetCount) {
        this.packetCount = packetCount;
    }

    public String getLogMessage() {
        return logMessage;
    }

    public void setLogMessage(String logMessage) {
        this.logMessage = logMessage;
    }

    public static LogResponse getResponse(){
        LogResponse response = new LogResponse(CommandKit.LogBulkBegin, true, null);
        return response;
    }

    @Override
    public String toString() {
        Calendar calendar = Calendar.getInstance();
        // Seconds become milliseconds here: 1,500,000,000 becomes 1,500,000,000,000. A time left
        // at 0 prints as the start of the epoch in the local time zone.
        calendar.setTimeInMillis(firstLogMessageTime * 1000);
        Calendar calendar1 = Calendar.getInstance();
        calendar1.setTimeInMillis(logMesssageTime * 1000);
        StringBuilder sb = new StringBuilder();
        sb.append("Bulk Log Response :\t");
        sb.append(String.format(Locale.getDefault(), "Packet %d \t", packet));
        sb.append(String.format(Locale.getDefault(), "First Log Message Time %s\t", calendar.getTime()));
        // %s applied to an int prints its plain decimal form, the same digits %d would give.
        sb.append(String.format(Locale.getDefault(), "Log Message Format %s\t", logMessageFormat));
        sb.append(String.format(Locale.getDefault(), "Packet Count %s\t", packetCount));
        sb.append(String.format(Locale.getDefault(), "Log Message Time: %s\t", calendar1.getTime()));
        sb.append(String.format(Locale.getDefault(), "Log Message: %s\t", logMessage));

        return sb.toString();
    }
}
