/*
 * Callback contract for notification events: begin and end signals, plus gesture events with their
 * own begin and end markers, each delivered as a BaseResponse.
 */
package jalrivan.com.core.interfaces;

import jalrivan.com.core.response.BaseResponse;

public interface OnNotificationHandler extends BaseHandler {
    void onBegin(BaseResponse response);
    void onEnd(BaseResponse response);
    void onGesture(BaseResponse response);
    void onGestureBegin(BaseResponse response);
    void onGestureEnd(BaseResponse response);
}
