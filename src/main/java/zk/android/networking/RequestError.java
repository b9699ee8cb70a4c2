/*
 * What went wrong with a request: the kind of failure, the HTTP status, the message and the
 * server's own error code ("" when the server gave none).
 */
package zk.android.networking;

/**
 * Every field except the error code is fixed at construction.
 */
public class RequestError {

    public enum ErrorType {
        TIMEOUT, CONNECTION, EXCEPTION
    }

    private final ErrorType mErrorType;
    private final int mResponseCode;
    private final String mErrorMsg;
    /**
     * The field starts as "", and setErrorCode turns null into "", so getErrorCode returns ""
     * rather than null when no code was set.
     */
    private String mErrorCode = "";

    /**
     * Defaults to a response code of 0 and a null message.
     */
    public RequestError(ErrorType errorType) {
        this(errorType, 0, null);
    }

    public RequestError(ErrorType errorType, int responseCode) {
        this(errorType, responseCode, null);
    }

    public RequestError(ErrorType errorType, int responseCode, String errorMsg) {
        mErrorType = errorType;
        mResponseCode = responseCode;
        mErrorMsg = errorMsg;
    }

    public ErrorType getErrorType() {
        return mErrorType;
    }

    public int getResponseCode() {
        return mResponseCode;
    }

    public String getErrorCode() {
        return mErrorCode;
    }

    public void setErrorCode(String errorCode) {
        mErrorCode = errorCode == null ? "" : errorCode;
    }

    public String getErrorMsg() {
        return mErrorMsg;
    }

    @Override
    public String toString() {
        // For new RequestError(ErrorType.TIMEOUT), this prints "RequestError{type=TIMEOUT,
        // responseCode=0, errorCode=, msg=null}".
        return "RequestError{type=" + mErrorType + ", responseCode=" + mResponseCode
                + ", errorCode=" + mErrorCode + ", msg=" + mErrorMsg + "}";
    }
}
