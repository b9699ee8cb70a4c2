/*
 * Fetches a praying count for a news item with a GET and parses the JSON body into a
 * CountResponse. The id and count are stored through RealmManager, and the parsed object is then
 * handed to the base class's onSuccess. The byte stream is read line by line into the response
 * buffer before Gson sees it, so parsing always works on the whole body. When the store write
 * reports back, whether it succeeded or not, a "com.ixletix.beads.save.daily.news"
 * broadcast is sent. Request failures from the base class are only logged.
 */
package com.ixletix.shared.comm;

import android.content.Intent;

import com.ixletix.DIApplication;
import com.ixletix.shared.comm.base.OkHttpRequest;
import com.ixletix.shared.realm.RealmManager;
import com.ixletix.shared.response.CountResponse;
import com.ixletix.shared.utilities.Logger;
import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;

import jalrivan.com.core.util.DIException;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;

import okhttp3.Response;

import zk.android.networking.RequestError;
import zk.android.networking.request.HttpRequest;

public class NewsCountRequest extends OkHttpRequest {
    public final String RequestName = NewsCountRequest.class.getSimpleName();
    /**
     * Holds the body most recently read by onRequestFinished; it is replaced with a fresh buffer
     * on every call.
     */
    StringBuffer response;
    boolean isPost = false;
    String newsId = "";

    /**
     * Always a GET to the given url, with no request body.
     */
    public NewsCountRequest(long tag, String url) {
        super(tag, url);
        isPost = false;
        setRequestMethod(HttpRequest.RequestType.GET);
        Logger.d("OkHttpRequest", RequestName + " GET " );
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
                // readLine drops line breaks, so a body of "{", "\"id\":1", "}" on three lines
                // becomes "{\"id\":1}", which Gson parses the same way.
                while ((inputLine = bufferedReader.readLine()) != null) {
                    this.response.append(inputLine);
                }
                bufferedReader.close();

                Gson gson = new Gson();
                String inputResp = this.response.toString();
                JsonReader reader = new JsonReader(new StringReader(inputResp));
                Logger.d("Request", RequestName + " onRequestFinished.." + inputResp);
                // An empty body makes Gson return null, so the save and broadcast are skipped but
                // onSuccess below still receives null.
                final CountResponse data = gson.fromJson(reader, CountResponse.class);
                if (data != null) {


                    // Both callbacks send the same broadcast, so receivers learn that the write
                    // attempt ended, not that it succeeded.
                    RealmManager.getInstance().saveOrUpdateNewsCount(data.getId(),data.getPraying_count(), new RealmManager.OnBasicCallback() {
                        @Override
                        public void onSuccess() {

                            DIApplication.getInstance().sendBroadcast(new Intent("com.ixletix.beads.save.daily.news"));
                        }

                        @Override
                        public void onFailure(DIException e) {
                            DIApplication.getInstance().sendBroadcast(new Intent("com.ixletix.beads.save.daily.news"));

                        }
                    });
                }
                // Runs right after the save is started, without waiting for its callback.
                onSuccess(data);

            } catch (Exception e) {
                // Read and parse errors stop here with a stack trace and a failure with no error.
                e.printStackTrace();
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
