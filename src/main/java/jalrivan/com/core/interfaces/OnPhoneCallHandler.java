/*
 * Single callback for phone-call events, delivered as a BaseResponse.
 */
package jalrivan.com.core.interfaces;

import jalrivan.com.core.response.BaseResponse;

public interface OnPhoneCallHandler extends BaseHandler {
    void onPhoneCall(BaseResponse response);
}
