/*
 * Downloads a resource with a GET that carries the auth token in a form body, and writes the whole
 * response body into the given output file. On success the caller receives a file Uri pointing at
 * the written file. A null response reports failure with no error object. A read or write
 * exception is logged and reported as a failure with no error object.
 */
package com.ixletix.shared.comm;

import android.net.Uri;
import android.util.Log;

import com.ixletix.shared.DIPreference;
import com.ixletix.shared.comm.base.OkHttpRequest;
import com.ixletix.shared.utilities.Logger;

import java.io.File;
import java.io.FileOutputStream;

import okhttp3.FormBody;
import okhttp3.RequestBody;
import okhttp3.Response;

import zk.android.networking.RequestError;
import zk.android.networking.request.HttpRequest;

public class DownloadFileRequest extends OkHttpRequest {
    public final String RequestName = DownloadFileRequest.class.getSimpleName();
    StringBuffer response;

    /**
     * This is the destination file. FileOutputStream opens it from the start, so existing content
     * is overwritten.
     */
    File output;

    public DownloadFileRequest(long requestId, String url, File output) {
        super(requestId, url);

        this.output = output;

        // The token is read once, when the request is built.
        RequestBody requestBody = new FormBody.Builder()
                .add("auth_token", DIPreference.getInstance().getUserAuthToken())
                .build();

        setRequestBody(requestBody);
        setRequestMethod(HttpRequest.RequestType.GET);
        Logger.d("OkHttpRequest", RequestName + " GET " );
    }

    /**
     * Writes the response body to the output file.
     * @param response
     */
    @Override
    protected void onRequestFinished(Response response) {
        super.onRequestFinished(response);

        if(response != null) {
            FileOutputStream fileOutputStream = null;
            try {
                fileOutputStream = new FileOutputStream(output);
                // bytes() loads the entire body into memory before writing, so the download size
                // is bounded by available heap.
                fileOutputStream.write(response.body().bytes());
                fileOutputStream.close();
                Uri uriPath = Uri.fromFile(output);
                Logger.e("absolute path :" + output.getAbsolutePath());

                // Reached only after the stream is closed, so the file is complete when callers
                // get the Uri.
                onSuccess(uriPath);
            } catch (Exception e) {
                // Exceptions here are reported through onFail with a null error.
                Log.d("Exception", "onRequestFinished Exception " + e.getMessage());
                if (fileOutputStream != null) {
                    try {
                        fileOutputStream.close();
                    } catch (Exception ignored) {
                    }
                }
                onFail(null);
            }
        } else {
            // The error argument is null, so listeners must not assume a RequestError is present.
            onFail(null);
            Logger.d("OkHttpRequest", RequestName + " onRequestFail..");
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
