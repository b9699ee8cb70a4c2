/*
 * Sends a DELETE carrying the current auth token to remove the account. Any finished response,
 * whatever its body, clears the stored token and reports success with a null result.
 */
package com.ixletix.shared.comm;

import com.ixletix.shared.DIPreference;
import com.ixletix.shared.comm.base.OkHttpRequest;

import okhttp3.FormBody;
import okhttp3.RequestBody;
import okhttp3.Response;

import zk.android.networking.RequestError;
import zk.android.networking.request.HttpRequest;

public class DeleteAccountRequest extends OkHttpRequest {
    public final String RequestName = LogoutRequest.class.getSimpleName();
    StringBuffer response;

    public DeleteAccountRequest(long requestId, String url) {
        super(requestId, url);

        // The token is read when the request is built, not when it is sent.
        RequestBody requestBody = new FormBody.Builder()
                .add("auth_token", DIPreference.getInstance().getUserAuthToken())
                .build();

        setRequestBody(requestBody);
        setRequestMethod(HttpRequest.RequestType.DELETE);
    }

    @Override
    protected void onRequestFinished(Response response) {
        super.onRequestFinished(response);
        // The token is cleared before callers hear of success, so listeners already see no stored
        // token.
        DIPreference.getInstance().setUserAuthToken("");
        onSuccess(null);
    }

    @Override
    protected void onRequestFail(RequestError requestError) throws Exception {
        super.onRequestFail(requestError);
    }
}
