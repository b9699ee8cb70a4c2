/*
 * Live bead-count report for the InfoTotalLaps command. getResponse gives an empty successful
 * instance, the caller sets totalLaps, and toString prints the count under a Traditional Chinese
 * label.
 */
package jalrivan.com.core.response;

import jalrivan.com.core.enumeration.CommandKit;
import jalrivan.com.core.util.DIException;

import java.util.Locale;

public class RealTimeBeadsResponse extends BaseResponse {

    public long getTotalLaps() {
        return totalLaps;
    }

    public void setTotalLaps(long totalLaps) {
        this.totalLaps = totalLaps;
    }

    private long totalLaps;
    public RealTimeBeadsResponse(CommandKit commandKit, boolean success, DIException error) {
        super(commandKit, success, error);
    }

    public static RealTimeBeadsResponse getResponse(){
        RealTimeBeadsResponse response = new RealTimeBeadsResponse(CommandKit.InfoTotalLaps, true, null);
        return response;
    }

    @Override
    public String toString() {

        StringBuilder sb = new StringBuilder();
        sb.append("總圈數 :\t");
        // %d takes the long directly. The default locale can affect which digit characters appear,
        // but no grouping separators are added.
        sb.append(String.format(Locale.getDefault(), "總圈數: %d\t", totalLaps));
        return sb.toString();
    }
}
