/*
 * Posts a device token for the signed-in user, together with the auth token, the stored device
 * UUID and the device name. The reply body is never read.
 */
package com.ixletix.shared.comm;

import com.ixletix.shared.DIPreference;
import com.ixletix.shared.comm.base.OkHttpRequest;
import com.ixletix.shared.utilities.Logger;
import com.ixletix.shared.utilities.SystemHelper;

import okhttp3.FormBody;
import okhttp3.RequestBody;
import okhttp3.Response;

import zk.android.networking.RequestError;
import zk.android.networking.request.HttpRequest;

public class UpdateTokenRequest extends OkHttpRequest {
    public final String RequestName = UpdateTokenRequest.class.getSimpleName();
    StringBuffer response;

    public UpdateTokenRequest(long tag, String url, String deviceToken) {
        super(tag, url);


        // The UUID is read from preferences, so repeated calls identify the same device.
        String uuid = DIPreference.getInstance().getUUID();
        String deviceName = SystemHelper.getDeviceName();

        RequestBody requestBody = new FormBody.Builder()
                .add("auth_token", DIPreference.getInstance().getUserAuthToken())
                .add("device_id", uuid)
                .add("device_token", deviceToken)
                .add("device_name", deviceName)
                .build();
        setRequestBody(requestBody);
        setRequestMethod(HttpRequest.RequestType.POST);
        Logger.d("OkHttpRequest", RequestName + " POST");

    }

    @Override
    protected void onRequestFinished(Response response) {
        super.onRequestFinished(response);
        // Any finished response counts as success, with a null result, because the body is not
        // parsed.
        onSuccess(null);
    }

    @Override
    protected void onRequestFail(RequestError error) throws Exception {
        super.onRequestFail(error);
        Logger.d("OkHttpRequest", RequestName + " onRequestFail.." + error.getResponseCode() + "," + error.getErrorCode() + "," + error.getErrorMsg());

    }
}
