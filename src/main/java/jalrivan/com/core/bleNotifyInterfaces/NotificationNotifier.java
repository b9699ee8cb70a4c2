/*
 * Declares five callbacks, each receiving a BaseResponse, named for the begin, gesture begin,
 * gesture, gesture end and end stages of a notification exchange.
 */
package jalrivan.com.core.bleNotifyInterfaces;

import jalrivan.com.core.response.BaseResponse;

public interface NotificationNotifier {

    void notificationBeginCompletion(BaseResponse response);

    void notificationGestureBeginCompletion(BaseResponse response);

    void notificationGestureCompletion(BaseResponse response);

    void notificationGestureEndCompletion(BaseResponse response);

    void notificationEndCompletion(BaseResponse response);
}
