/*
 * Queries an app version endpoint with a plain GET and passes the parsed AppVersion to onSuccess.
 * The body is read line by line into the response buffer, then parsed by Gson. A null response, or
 * produces no callback from this class; a read or parse exception is reported through onFail.
 */
package com.ixletix.shared.comm;

import com.ixletix.shared.comm.base.OkHttpRequest;
import com.ixletix.shared.response.AppVersion;
import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;

import okhttp3.Response;

import zk.android.networking.RequestError;
import zk.android.networking.request.HttpRequest;

public class ForceUpdateRequest extends OkHttpRequest {

    public final String RequestName = NewsItemRequest.class.getSimpleName();
    /**
     * Holds the raw body text of the latest finished response. It is replaced on every response.
     */
    StringBuffer response;

    public ForceUpdateRequest(long requestId, String url) {
        super(requestId, url);

        setRequestMethod(HttpRequest.RequestType.GET);
    }

    /**
     * 当请求执行成功时回调
     * @param response
     */
    @Override
    protected void onRequestFinished(Response response) {
        super.onRequestFinished(response);
        // When the response is null, nothing is reported from this method.
        if(response != null) {
            InputStream inputStream = response.body().byteStream();
            try {
                BufferedReader in = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
                StringBuffer responseStr = new StringBuffer();

                this.response = responseStr;

                String readLine = null;
                // Lines are concatenated without their line breaks, which JSON parsing tolerates.
                while((readLine = in.readLine()) != null){
                    this.response.append(readLine);
                }
                in.close();
                Gson gson = new Gson();
                String ret = this.response.toString();
                StringReader strReader = new StringReader(ret);
                JsonReader jsonReader = new JsonReader(strReader);

                // A literal JSON null body makes fromJson return null, which onSuccess then passes
                // on unchanged.
                AppVersion data = gson.fromJson(jsonReader, AppVersion.class);
                onSuccess(data);
            } catch (Exception e) {
                // Parse or read failures are printed and reported as a failure with no error.
                e.printStackTrace();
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
    }
}
