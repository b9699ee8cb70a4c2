/*
 * Sends a POST to the given url whose form body holds only the user's auth token, taken from
 * DIPreference when the object is built. The reply is read in full and parsed as SimpleResponse,
 * and onSuccess fires only when its message is exactly "ok". Any exception while reading or
 * parsing ends in onFail(null), so listeners receive a null error in that case.
 */
package com.ixletix.shared.comm;

import com.ixletix.shared.DIPreference;
import com.ixletix.shared.comm.base.OkHttpRequest;
import com.ixletix.shared.response.SimpleResponse;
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

public class PostsReportRequest extends OkHttpRequest {
    public final String RequestName = PostsReportRequest.class.getSimpleName();
    StringBuffer response;
    /**
     * Always true after construction, since the only constructor sets it, so the branch in
     * onRequestFinished is always taken.
     */
    boolean isPost = false;
    boolean isDelete = false;
    String postId = "";

    public PostsReportRequest(long tag, String url) {
        super(tag, url);
        isPost = true;

        // The body carries just the auth_token field.
        this.setRequestBody(new FormBody.Builder()
                .add("auth_token", DIPreference.getInstance().getUserAuthToken())
                .build());

        setRequestMethod(HttpRequest.RequestType.POST);
        Logger.d("OkHttpRequest", RequestName + " POST");
    }

    @Override
    protected void onRequestFinished(Response response) {
        super.onRequestFinished(response);
        if (response != null) {

            InputStream inputStream = response.body().byteStream();
            try {
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
                String inputLine;
                this.response = new StringBuffer();
                while ((inputLine = bufferedReader.readLine()) != null) {
                    this.response.append(inputLine);
                }
                bufferedReader.close();

                Gson gson = new Gson();
                String inputResp = this.response.toString();
                JsonReader reader = new JsonReader(new StringReader(inputResp));
                Logger.d("Request", RequestName + " onRequestFinished.." + inputResp);
                if (isPost) {

                    SimpleResponse data = gson.fromJson(reader, SimpleResponse.class);
                    // A reply whose message is missing or is not "ok" ends in onFail(null).
                    if (data != null && "ok".equals(data.getMessage()))
                        onSuccess(data);
                    else
                        onFail(null);


                }

            } catch (Exception e) {
                e.printStackTrace();
                // The argument passed here is null, not a RequestError.
                onFail(null);
            }

        }

    }

    @Override
    protected void onRequestFail(RequestError error) throws Exception {
        super.onRequestFail(error);
        // Adds a log line with the response code, error code and message after the base handling.
        Logger.d("OkHttpRequest", RequestName + " onRequestFail.." + error.getResponseCode() + "," + error.getErrorCode() + "," + error.getErrorMsg());
    }
}
