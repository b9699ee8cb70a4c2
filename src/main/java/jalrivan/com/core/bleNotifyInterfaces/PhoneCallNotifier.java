/*
 * Declares a single callback receiving the BaseResponse for a phone call command.
 */
package jalrivan.com.core.bleNotifyInterfaces;

import jalrivan.com.core.response.BaseResponse;

public interface PhoneCallNotifier {

    void phoneCallCompletion(BaseResponse response);
}
