/*
 * One app log line: its time stamp and its message.
 */
package com.ixletix.shared.data;

public class LogData {
    private final String time;
    private final String message;

    public LogData(String time, String message) {
        this.time = time;
        this.message = message;
    }

    public String getTime() {
        return time;
    }

    public String getMessage() {
        return message;
    }
}
