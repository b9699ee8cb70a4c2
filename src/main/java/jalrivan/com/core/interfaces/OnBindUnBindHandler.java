/*
 * Callbacks that receive the outcome of a bind or an unbind as a BaseResponse.
 */
package jalrivan.com.core.interfaces;

import jalrivan.com.core.response.BaseResponse;

public interface OnBindUnBindHandler extends BaseHandler {
    void onBindCompletion(BaseResponse response);

    void onUnBindCompletion(BaseResponse response);
}
