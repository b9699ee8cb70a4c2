/*
 * Callback contract for a history sync. The begin request yields a BaseSyncResponse with record
 * counts, then raw packets arrive as bytes. End and stop results use the type parameter B, and
 * begin, end and failure also have plain signals.
 */
package jalrivan.com.core.interfaces;

import jalrivan.com.core.response.BaseSyncResponse;

public interface OnSyncHandler<B> extends BaseHandler{
    void onBeginRequestCompletion(BaseSyncResponse response);
    void onSyncBegin();
    void onSyncPacketReceived(byte[] data);
    void onSyncEnd();
    void onEndRequestCompletion(B response);
    void onSyncStop(B response);
    void onSyncFail();
}
