/*
 * Verifies a login and stores the resulting identity. The constructor builds a POST form for
 * email, facebook or google login with the CommAPI key pair, the platform and the device UUID from
 * DIPreference. It saves the given email in DIPreference at once, before any reply.
 * onRequestFinished parses a VerifyResponse, stores its user id and auth token in DIPreference and
 * then calls onSuccess, so requests that read the token must be built after that.
 */
package com.ixletix.shared.comm;

import android.util.Log;

import com.ixletix.shared.DIPreference;
import com.ixletix.shared.comm.base.CommAPI;
import com.ixletix.shared.comm.base.OkHttpRequest;
import com.ixletix.shared.response.VerifyResponse;
import com.ixletix.shared.utilities.Logger;
import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;

import okhttp3.FormBody;
import okhttp3.Response;

import zk.android.networking.RequestError;
import zk.android.networking.request.HttpRequest;

public class VerifyRequest extends OkHttpRequest {

    public final String RequestName = VerifyRequest.class.getSimpleName();

    StringBuffer response;

    public VerifyRequest(long workDelay, String requestUrl, String type, String email, String pin) {
        super(workDelay, requestUrl);

        // The device UUID is read once here and sent as device_id in every branch.
        String uuid = DIPreference.getInstance().getUUID();

        if (type.equals("email")) {
            // type=email
            FormBody.Builder loginBody = new FormBody.Builder()
                    .add("secret_access_key", CommAPI.getAccessKey())
                    .add("access_key_id", CommAPI.getKeyId())
                    .add("phone", type.equals("phone") ? email : "")
                    .add("pin", pin)
                    .add("platform", "android")
                    .add("type", type)
                    .add("email", type.equals("email") ? email : "")
                    .add("device_id", uuid);

            setRequestBody(loginBody.build());
        } else if (type.equals("facebook")) {
            // For facebook and google the pin parameter carries that platform's user id, sent as
            // fuid or guid, and the email is sent as given.
            FormBody.Builder loginBody = new FormBody.Builder()
                    .add("secret_access_key", CommAPI.getAccessKey())
                    .add("access_key_id", CommAPI.getKeyId())
                    .add("platform", "android")
                    .add("type", type)
                    .add("email", email)
                    .add("device_id", uuid)
                    .add("fuid", pin);

            setRequestBody(loginBody.build());

            // pin = facebook fuid
        } else if (type.equals("google")) {
            FormBody.Builder loginBody = new FormBody.Builder()
                    .add("secret_access_key", CommAPI.getAccessKey())
                    .add("access_key_id", CommAPI.getKeyId())
                    .add("platform", "android")
                    .add("type", type)
                    .add("email", email)
                    .add("device_id", uuid)
                    .add("guid", pin);

            setRequestBody(loginBody.build());

            // pin = google guid
        }

        // Stored for every type, even one that matched no branch, and before the server has
        // answered.
        DIPreference.getInstance().setUserEmail(email);

        // An unknown type leaves the request without a body, but it is still a POST.
        setRequestMethod(HttpRequest.RequestType.POST);
        Logger.d("OkHttpRequest", RequestName + " POST");
    }


    @Override
    protected void onRequestFinished(Response response) {
        super.onRequestFinished(response);

        if (response != null) {

            InputStream input = response.body().byteStream();

            try {
                BufferedReader reader = new BufferedReader(new InputStreamReader(input, "UTF-8"));
                this.response = new StringBuffer();

                String line;
                while ((line = reader.readLine()) != null) {
                    this.response.append(line);
                }
                reader.close();

                Gson gson = new Gson();
                String jsonString = this.response.toString();
                JsonReader check = new JsonReader(new StringReader(jsonString));

                // the body carries the auth token, so it is not logged
                Logger.d("SMRequest", RequestName + " onRequestFinished..");

                VerifyResponse responses = gson.fromJson(check, VerifyResponse.class);
                // Id and token are saved before onSuccess so listeners can read them from
                // DIPreference. A null parse result skips storing and reports success with null.
                if (responses != null) {
                    // Logs only the user id, under the Login tag.
                    Log.e("Login", "id=" + responses.getId());
                    DIPreference.getInstance().setUserId(responses.getId());
                    DIPreference.getInstance().setUserAuthToken(responses.getAuth_token());
                    onSuccess(responses);
                } else {
                    onSuccess(null);
                }

            } catch (Exception e) {
                // Errors while reading or parsing are printed and reported as a failure; stored
                // values stay as they were.
                e.printStackTrace();
                onFail(new RequestError(RequestError.ErrorType.EXCEPTION, mStatusCode, e.getMessage()));
            }
        }
    }

    @Override
    protected void onRequestFail(RequestError mRequestError) throws Exception {
        super.onRequestFail(mRequestError);
        Logger.d("OkHttpRequest", RequestName + " onRequestFail.." + mRequestError.getResponseCode() + "," + mRequestError.getErrorCode() + "," + mRequestError.getErrorMsg());
    }

}
