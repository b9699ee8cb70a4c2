/*
 * Asks the server which endpoint a user belongs to and records in DIPreference whether they count
 * as a South American user. The constructor picks the form fields by login type (email, facebook
 * or google) and POSTs them with the access key pair from CommAPI. onRequestFinished parses a
 * UserEndpointResponse, sets the flag from the endpoint or, when that is empty, from the country,
 * and then calls onSuccess. Because the flag is written before onSuccess, callers can read
 * isSouthAmericanUser from inside that callback.
 */
package com.ixletix.shared.comm;

import com.ixletix.shared.DIPreference;
import com.ixletix.shared.comm.base.CommAPI;
import com.ixletix.shared.comm.base.OkHttpRequest;
import com.ixletix.shared.response.UserEndpointResponse;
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

public class UserEndpointRequest extends OkHttpRequest {
    /**
     * Body text of the latest response, rebuilt on each onRequestFinished call.
     */
    StringBuffer response;
    /**
     * Country codes compared with the response's country when no endpoint is given; a match sets
     * the South American flag.
     */
    String SACountries[] = {"AR", "BO", "BR", "CL", "CO", "EC", "FK", "GF", "GS", "GY", "PE", "PY", "SR", "UY", "VE"};

    public UserEndpointRequest(long workDelay, String requestUrl, String type, String userid, String credential) {
        super(workDelay, requestUrl);
        Logger.e("eeeeee UserEndpointRequest url=" + requestUrl);

        // debug mode
        if (CommAPI.isDebugMode()) {
            // In debug mode this header goes on the request whatever the login type.
            setHeader("x-log-country", "TW");
        }

        // Only the email login sends userid; facebook and google send the credential as fuid or
        // guid instead. Any other type sets no body, yet the request is still made a POST.
        if (type.equals("email")) {
            Logger.e("eeeeee type=" + type + ", mail=" + userid);
            FormBody.Builder body = new FormBody.Builder()
                    .add("secret_access_key", CommAPI.getAccessKey())
                    .add("access_key_id", CommAPI.getKeyId())
                    .add("type", type)
                    .add("email", userid);
            setRequestBody(body.build());
        } else if (type.equals("facebook")) {
            FormBody.Builder body = new FormBody.Builder()
                    .add("secret_access_key", CommAPI.getAccessKey())
                    .add("access_key_id", CommAPI.getKeyId())
                    .add("type", type)
                    .add("fuid", credential);
            setRequestBody(body.build());
        } else if (type.equals("google")) {
            FormBody.Builder body = new FormBody.Builder()
                    .add("secret_access_key", CommAPI.getAccessKey())
                    .add("access_key_id", CommAPI.getKeyId())
                    .add("type", type)
                    .add("guid", credential);
            setRequestBody(body.build());
        }
        setRequestMethod(HttpRequest.RequestType.POST);
    }

    @Override
    protected void onRequestFinished(Response response) {
        super.onRequestFinished(response);
        Logger.e("eeeeee onRequestFinished");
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

                UserEndpointResponse responses = gson.fromJson(check, UserEndpointResponse.class);
                if (responses != null) {
                    String country = responses.getCountry();
                    String ep = responses.getEndpoint();

                    Logger.e("eeeee country=" + country + ", ep=" + ep);

                    // An empty endpoint means the country decides. The flag is reset to false
                    // first, then set to true on the first matching code: country "PE" stops the
                    // loop at its entry and leaves true, while "TW" scans every entry and leaves
                    // false.
                    if (ep.equals("")) {
                        // 由國家來判斷
                        DIPreference.getInstance().setSouthAmericanUser(false);
                        for (String s : SACountries) {
                            if (country.equals(s)) {
                                // 是SA地區
                                DIPreference.getInstance().setSouthAmericanUser(true);
                                break;
                            }
                        }
                        Logger.e("eeeeee isSA222=" + DIPreference.getInstance().isSouthAmericanUser());
                    } else {
                        // When an endpoint is given the country is ignored: only the value azure
                        // gives true, and any other value gives false.
                        DIPreference.getInstance().setSouthAmericanUser(ep.equals("azure"));
                        Logger.e("eeeeee isSA111=" + DIPreference.getInstance().isSouthAmericanUser());
                    }
                }

                // Reached even when parsing yields null, in which case the preference is left
                // unchanged.
                onSuccess(responses);
            } catch (Exception e) {
                // Read or parse errors are printed and reported as a failure with no error.
                e.printStackTrace();
                onFail(null);
            }
        }
    }

    @Override
    protected void onRequestFail(RequestError error) throws Exception {
        super.onRequestFail(error);
        Logger.d("eeeee error=" + error.getErrorCode());
    }
}
