/*
 * Signs the user out with a DELETE carrying the current auth token. Any finished response clears
 * the locally stored token and reports success with a null result, regardless of the body.
 * Failures are logged after the base handling, and the token is then kept.
 */
package com.ixletix.shared.comm;

import com.ixletix.shared.DIPreference;
import com.ixletix.shared.comm.base.OkHttpRequest;
import com.ixletix.shared.utilities.Logger;

import okhttp3.FormBody;
import okhttp3.RequestBody;
import okhttp3.Response;

import zk.android.networking.RequestError;
import zk.android.networking.request.HttpRequest;

public class LogoutRequest extends OkHttpRequest {
    public final String RequestName = LogoutRequest.class.getSimpleName();
    StringBuffer response;

    public LogoutRequest(long requestId, String url) {
        super(requestId, url);

        // The token is read once, when the request is built, so it is still present in the body
        // even if cleared before sending.
        RequestBody requestBody = new FormBody.Builder()
                .add("auth_token", DIPreference.getInstance().getUserAuthToken())
                .build();

        setRequestBody(requestBody);
        setRequestMethod(HttpRequest.RequestType.DELETE);
        Logger.d("OkHttpRequest", RequestName + " DELETE");
    }

    @Override
    protected void onRequestFinished(Response response) {
        super.onRequestFinished(response);
        // Clearing happens before onSuccess, so callers already see no stored token when notified.
        DIPreference.getInstance().setUserAuthToken("");
        onSuccess(null);
    }

    @Override
    protected void onRequestFail(RequestError requestError) throws Exception {
        super.onRequestFail(requestError);
        Logger.d("OkHttpRequest", RequestName + " onRequestFail.." + requestError.getResponseCode() + "," + requestError.getErrorCode() + "," + requestError.getErrorMsg());
    }
}
