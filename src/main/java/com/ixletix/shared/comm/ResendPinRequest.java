/*
 * Sends a PIN resend request for either a phone number or an email address. The constructor posts
 * the app's access key pair, the device locale and the contact type. onRequestFinished parses the
 * reply as a LoginResponse, stores its id as the user id, and records in CommManager whether the
 * reply flagged SMS. It then reports the parsed reply, or null, through onSuccess.
 */
package com.ixletix.shared.comm;

import com.ixletix.shared.DIPreference;
import com.ixletix.shared.comm.base.CommAPI;
import com.ixletix.shared.comm.base.OkHttpRequest;
import com.ixletix.shared.response.LoginResponse;
import com.ixletix.shared.utilities.Logger;
import com.ixletix.shared.utilities.SystemHelper;
import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;

import okhttp3.FormBody;
import okhttp3.RequestBody;
import okhttp3.Response;

import zk.android.networking.RequestError;
import zk.android.networking.request.HttpRequest;

public class ResendPinRequest extends OkHttpRequest {

    public final String RequestName = ResendPinRequest.class.getSimpleName();
    StringBuffer response;

    /**
     * type chooses the field that gets the value, and the other field is sent as an empty string.
     * For example, type "email" sends the value as email and phone as "". Any other type sends
     * both fields empty.
     */
    public ResendPinRequest(long tag, String url, String type, String value) {
        super(tag, url);
        String language = SystemHelper.getLocal();

        RequestBody requestBody = new FormBody.Builder()
                .add("secret_access_key", CommAPI.getAccessKey())
                .add("access_key_id", CommAPI.getKeyId())
                .add("phone", type.equals("phone") ? value : "")
                .add("email", type.equals("email") ? value : "")
                .add("locale", language)
                .add("type", type)
                .build();
        setRequestBody(requestBody);
        setRequestMethod(HttpRequest.RequestType.POST);
        Logger.d("OkHttpRequest", RequestName + " POST");

    }

    @Override
    protected void onRequestFinished(Response response) {
        super.onRequestFinished(response);
        if (response != null) {
            InputStream in = response.body().byteStream();
            try {
                BufferedReader r = new BufferedReader(new InputStreamReader(in, "UTF-8"));
                this.response = new StringBuffer();
                String line;
                while ((line = r.readLine()) != null) {
                    this.response.append(line);
                }
                r.close();
                Gson g = new Gson();
                String result = this.response.toString();
                JsonReader reader = new JsonReader(new StringReader(result));
                Logger.d("SMRequest", RequestName + " onRequestFinished.." + result);

                LoginResponse res = g.fromJson(reader, LoginResponse.class);
                if (res != null) {
                    // The id from the reply becomes the stored user id, replacing any earlier
                    // value.
                    DIPreference.getInstance().setUserId(res.getId());
                    // Only the exact string "true" counts; null or any other text gives false.
                    boolean hasSms = res.getSms() != null && res.getSms().equals("true") ? true : false;

                    CommManager.getInstance().setSms(hasSms);
                    onSuccess(res);
                    return;
                }
                // An empty reply still reports success, with a null result.
                onSuccess(null);
            } catch (Exception e) {
                e.printStackTrace();
                onFail(null);
            }

        }
    }

    @Override
    protected void onRequestFail(RequestError error) throws Exception {
        super.onRequestFail(error);
        Logger.d("OkHttpRequest", RequestName + " onRequestFail.." + error.getResponseCode() + "," + error.getErrorCode() + "," + error.getErrorMsg());

    }
}
