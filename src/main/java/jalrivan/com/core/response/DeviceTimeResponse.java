package jalrivan.com.core.response;

import jalrivan.com.core.enumeration.CommandKit;
import jalrivan.com.core.util.DIException;

import java.util.Date;
import java.util.Locale;

/**
 * Device clock as epoch seconds plus the GMT offset in hours, the same fields SettingTimeKit sends.
 */
public class DeviceTimeResponse extends BaseResponse {
    private final long time;
    private final int gmt;

    public DeviceTimeResponse(CommandKit commandKit, boolean success, DIException error, long time, int gmt) {
        super(commandKit, success, error);
        this.time = time;
        this.gmt = gmt;
    }

    @Override
    public String toString() {
        return String.format(Locale.getDefault(), "時間: %s, GMT: %d", new Date(time * 1000L), gmt);
    }
}
