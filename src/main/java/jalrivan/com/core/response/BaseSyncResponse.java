/*
 * Result of a sync-start request that adds history record counts for sport, sleep and bodhi data
 * to the base response.
 */
package jalrivan.com.core.response;

import jalrivan.com.core.enumeration.CommandKit;
import jalrivan.com.core.util.DIException;

public class BaseSyncResponse extends BaseResponse {
    int sportHistoryCount;

    public int getSportHistoryCount() {
        return sportHistoryCount;
    }

    int sleepHistoryCount;

    public int getSleepHistoryCount() {
        return sleepHistoryCount;
    }


    int bodhiHistoryCount;

    public int getBodhiHistoryCount() {
        return bodhiHistoryCount;
    }

    public BaseSyncResponse(CommandKit commandKit, boolean success, DIException error) {
        super(commandKit, success, error);
    }

    /**
     * Builds a successful response from a raw packet. Only the sport count is read, from index 2,
     * and the sleep and bodhi counts keep their default of 0. data needs at least three bytes or
     * the index throws. The byte is read unsigned, so 0x05 gives 5 while 0x85 gives 133.
     */
    public static BaseSyncResponse getResponse(CommandKit kit, byte[] data){
        BaseSyncResponse response = new BaseSyncResponse(kit, true, null);
        response.sportHistoryCount = data[2] & 0xFF;
        return response;
    }

    @Override
    public String toString() {
        String str = "command Id : " + String.valueOf(commandKit.getCommandId());
        str += ", command Key : " + String.valueOf(commandKit.getCommandId());
        str += ", sportHistoryCount: " + sportHistoryCount;

        return str;
    }
}
