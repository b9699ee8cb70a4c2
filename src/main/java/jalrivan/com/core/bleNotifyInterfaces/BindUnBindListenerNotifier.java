/*
 * Declares the callbacks through which bind and unbind outcomes arrive as a BaseResponse.
 */
package jalrivan.com.core.bleNotifyInterfaces;

import jalrivan.com.core.response.BaseResponse;

public interface BindUnBindListenerNotifier {

    void notifyBindComplete(BaseResponse response);

    void notifyUnBindComplete(BaseResponse response);
}
