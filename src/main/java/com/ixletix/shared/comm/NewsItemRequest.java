/*
 * Downloads a single news item with a GET, turns the JSON body into a News object with Gson, and
 * writes it through RealmManager.saveObjOrUpdate before passing it to onSuccess. The body is
 * buffered completely first, its lines joined without separators. Errors raised while reading or
 * parsing are logged with their message and go no further. Failures reported by the base class are
 * logged with the response code, error code and message.
 */
package com.ixletix.shared.comm;

import android.util.Log;

import com.ixletix.shared.comm.base.OkHttpRequest;
import com.ixletix.shared.realm.News;
import com.ixletix.shared.realm.RealmManager;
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

public class NewsItemRequest extends OkHttpRequest {
    public final String RequestName = NewsItemRequest.class.getSimpleName();
    StringBuffer response;

    public NewsItemRequest(long tag, String url) {
        super(tag, url);
        setRequestMethod(HttpRequest.RequestType.GET);
        Logger.d("OkHttpRequest", RequestName + " GET");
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
                // An empty body yields null; the store is skipped and onSuccess receives null.
                final News data = gson.fromJson(reader, News.class);
                if (data != null) {
                    // Unlike the list requests, this store call takes no callback and sends no
                    // broadcast.
                    RealmManager.getInstance().saveObjOrUpdate(data);
                }
                onSuccess(data);

            } catch (Exception e) {
                // After this log the caller is told of the failure, with no error.
                Log.d("Exception", "onRequestFinished Exception " + e.getMessage());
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
