/*
 * Fetches version information with a GET and hands the parsed SWVersionInfo to onSuccess. The base
 * OkHttpRequest drives it: the constructor sets the method, then onRequestFinished reads the whole
 * body, logs it and parses it with Gson, while onRequestFail only logs the error details.
 */
package com.ixletix.shared.comm;

import com.ixletix.shared.comm.base.OkHttpRequest;
import com.ixletix.shared.response.SWVersionInfo;
import com.ixletix.shared.utilities.Logger;
import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;

import okhttp3.Response;

import zk.android.networking.RequestError;
import zk.android.networking.request.HttpRequest;

public class UpgradeVersionRequest extends OkHttpRequest {

    /**
     * Simple class name, used only as a prefix in the log lines of this request.
     */
    public final String RequestName = UpgradeVersionRequest.class.getSimpleName();

    /**
     * Body text of the latest response, rebuilt from scratch on each onRequestFinished call.
     */
    StringBuffer response;

    public UpgradeVersionRequest(long workDelay, String requestUrl) {
        super(workDelay, requestUrl);
        setRequestMethod(HttpRequest.RequestType.GET);
        Logger.d("OkHttpRequest", RequestName + " GET");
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
                // readLine drops line breaks, so the body is rebuilt as one line; for JSON this
                // only removes whitespace between tokens.
                while ((line = reader.readLine()) != null) {
                    this.response.append(line);
                }
                reader.close();

                Gson gson = new Gson();
                String jsonString = this.response.toString();
                JsonReader check = new JsonReader(new StringReader(jsonString));

                Logger.d("SMRequest", RequestName + " onRequestFinished.." + jsonString);

                SWVersionInfo responses = gson.fromJson(check, SWVersionInfo.class);
                // Both branches call onSuccess, so a null parse result still reaches the caller as
                // a success with no data.
                if (responses != null) {
                    onSuccess(responses);
                } else {
                    onSuccess(null);
                }
            } catch (Exception e) {
                // A read or parse error is printed and reported as a failure with no error.
                e.printStackTrace();
                onFail(null);
            }
        }
    }

    @Override
    protected void onRequestFail(RequestError error) throws Exception {
        super.onRequestFail(error);
        Logger.d("OkHttpRequest",
                RequestName + " onRequestFail.." + error.getResponseCode() + "," + error.getErrorCode() + "," + error.getErrorMsg());
    }
}
