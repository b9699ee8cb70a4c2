/*
 * Declares callbacks for the stages of a log transfer, each receiving a BaseResponse.
 */
package jalrivan.com.core.bleNotifyInterfaces;

import jalrivan.com.core.response.BaseResponse;

public interface LogNotifier {

    void logBeginCompletion(BaseResponse response);

    void logBulk(BaseResponse response);

    void logBulkEnd(BaseResponse response);

    void logRealtime(BaseResponse response);

    void logEndCompletion(BaseResponse response);
}
