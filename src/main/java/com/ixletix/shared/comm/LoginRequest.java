/*
 * Starts a sign-in by posting app access credentials, device id, platform, locale, and either a
 * phone number or an email chosen by source_from. The constructor already records the email
 * preference. A finished response is parsed into a LoginResponse, whose id and sms flag are saved
 * to DIPreference and CommManager before onSuccess fires. Exceptions while reading or parsing are
 * logged and reported through onFail with no error.
 */
package com.ixletix.shared.comm;

import android.util.Log;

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

public class LoginRequest extends OkHttpRequest {

    public final String RequestName = LoginRequest.class.getSimpleName();
    StringBuffer response;
    String mEmail;
    String mOrgId;
    String mPassword;

    /**
     * source_from must be non-null because equals is called on it. param is the phone number or
     * the email address.
     */
    public LoginRequest(long requestId, String url, String source_from, String param) {
        super(requestId, url);

        // Kept so the response handler can store it after a successful parse.
        mEmail = source_from.equals("email") ? param : "";

        String uuid = DIPreference.getInstance().getUUID();
        String locale = SystemHelper.getLocal();
        // Exactly one field carries param. For source_from "phone" the email field is empty and
        // for "email" the phone field is empty; any other value leaves both empty.
        RequestBody requestBody = new FormBody.Builder()
                .add("secret_access_key", CommAPI.getAccessKey())
                .add("access_key_id", CommAPI.getKeyId())
                .add("phone", source_from.equals("phone")?param:"")
                .add("platform", "android")
                .add("source_from", source_from)
                .add("email", source_from.equals("email") ? param:"")
                .add("locale", locale)
                .add("device_id", uuid)
                .build();

        // Saved before the request runs: an email login stores param, and every other source
        // stores an empty string.
        DIPreference.getInstance().setUserEmail(!source_from.equals("email") ?"":param);
        setRequestBody(requestBody);
        setRequestMethod(HttpRequest.RequestType.POST);
        Logger.d("OkHttpRequest", RequestName + " POST" );
    }

    /**
     * 当请求执行成功时回调
     * @param response
     */
    @Override
    protected void onRequestFinished(Response response) {
        super.onRequestFinished(response);
        if(response != null) {
            InputStream inputStream = response.body().byteStream();
            try {
                BufferedReader in = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
                StringBuffer responseStr = new StringBuffer();

                this.response = responseStr;

                String readLine = null;
                while((readLine = in.readLine()) != null){
                    this.response.append(readLine);
                }
                in.close();
                Gson gson = new Gson();
                String ret = this.response.toString();
                StringReader strReader = new StringReader(ret);
                JsonReader jsonReader = new JsonReader(strReader);
                // Logs the full response body text.
                Logger.d("OkHttpRequest", RequestName + " onRequestFinished.." + this.response.toString());
                LoginResponse data = gson.fromJson(jsonReader, LoginResponse.class);

                if(data != null) {
                    // mEmail is param only for an email login, so other sources keep the earlier
                    // empty value.
                    DIPreference.getInstance().setUserEmail(mEmail);
                    DIPreference.getInstance().setUserId(data.getId());
                    // Only the exact string "true" enables SMS. Null or any other value, such as
                    // "TRUE", gives false.
                    boolean sms = data.getSms() != null && data.getSms().equals("true");
                    CommManager.getInstance().setSms(sms);
                    onSuccess(data);
                } else { onSuccess(null); }
            } catch (Exception e) {
                // Read or parse errors are logged and reported as a failure with no error.
                Log.d("Exception", "Exception " + e.getMessage());
                onFail(null);
            }
        }
    }

    /**
     * 当请求执行失败时回调
     * @param requestError
     */
    @Override
    protected void onRequestFail(RequestError requestError) throws Exception {
        super.onRequestFail(requestError);
        Logger.d("OkHttpRequest", RequestName + " onRequestFail.." + requestError.getResponseCode() + "," + requestError.getErrorCode() + "," + requestError.getErrorMsg());
    }
}
