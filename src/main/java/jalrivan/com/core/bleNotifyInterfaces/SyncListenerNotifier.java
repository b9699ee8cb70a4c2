/*
 * Declares callbacks for a data sync. Begin requests carry a BaseSyncResponse, packets arrive as
 * raw bytes, and the no-argument begin, end and fail calls carry no data.
 */
package jalrivan.com.core.bleNotifyInterfaces;

import jalrivan.com.core.response.BaseResponse;
import jalrivan.com.core.response.BaseSyncResponse;

public interface SyncListenerNotifier {

    void notifyBeginRequest(BaseSyncResponse response);

    void notifyPacketReceived(byte[] value);

    void notifyEndRequest(BaseResponse response);

    void notifySyncStop(BaseResponse response);

    void notifySyncBegin();

    void notifySyncEnd();

    void notifySyncFail();
}
