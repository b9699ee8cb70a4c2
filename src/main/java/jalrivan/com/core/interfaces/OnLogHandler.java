/*
 * Callback contract for log transfers: begin, bulk packet, bulk-end and end notifications, plus
 * real-time log entries, each delivered as a BaseResponse.
 */
package jalrivan.com.core.interfaces;

import jalrivan.com.core.response.BaseResponse;

public interface OnLogHandler extends BaseHandler{

    void onBegin(BaseResponse response);

    void onBulk(BaseResponse response);

    void logBulkEnd(BaseResponse response);

    void onEnd(BaseResponse response);

    void onRealtime(BaseResponse logFormat);
}
