/*
 * Live activity totals for the InfoWalk command, the type that
 * OnGettingHandler.onGetRealTimeDataCompletion receives. getResponse gives an empty successful
 * instance, and the caller sets steps, calories, distance and activity time through the setters.
 * All four totals are longs that default to 0.
 */
package jalrivan.com.core.response;

import jalrivan.com.core.enumeration.CommandKit;
import jalrivan.com.core.util.DIException;

import java.util.Locale;

public class RealTimeWalkResponse extends BaseResponse {
    /**
     * No unit is fixed for these totals in this class; they are stored and printed exactly as set.
     */
    private long totalActivityTime;
    private long totalSteps;
    private long totalCal;
    private long totalDistance;
    public long getTotalActivityTime() {
        return totalActivityTime;
    }

    public void setTotalActivityTime(long totalActivityTime) {
        this.totalActivityTime = totalActivityTime;
    }

    public long getTotalSteps() {
        return totalSteps;
    }

    public void setTotalSteps(long totalSteps) {
        this.totalSteps = totalSteps;
    }

    public long getTotalCal() {
        return totalCal;
    }

    public void setTotalCal(long totalCal) {
        this.totalCal = totalCal;
    }

    public long getTotalDistance() {
        return totalDistance;
    }

    public void setTotalDistance(long totalDistance) {
        this.totalDistance = totalDistance;
    }

    public RealTimeWalkResponse(CommandKit commandKit, boolean success, DIException error) {
        super(commandKit, success, error);
    }

    public static RealTimeWalkResponse getResponse(){
        RealTimeWalkResponse response = new RealTimeWalkResponse(CommandKit.InfoWalk, true, null);
        return response;
    }

    @Override
    public String toString() {

        // Prints steps, calories, distance and then activity time, each with a Traditional Chinese
        // label. Any total that was never set prints as 0.
        StringBuilder sb = new StringBuilder();
        sb.append("即時數據:\t");
        sb.append(String.format(Locale.getDefault(), "總步數: %d\t", totalSteps));
        sb.append(String.format(Locale.getDefault(), "總卡路里: %d\t", totalCal));
        sb.append(String.format(Locale.getDefault(), "總距離: %d\t", totalDistance));
        sb.append(String.format(Locale.getDefault(), "總活動時間: %d\t", totalActivityTime));
        return sb.toString();
    }
}
