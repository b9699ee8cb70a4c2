/*
 * Loads the news list with a GET, parses it as NewsListResponse, passes its data to
 * RealmManager.saveOrUpdateNewsList, and gives the parsed response to onSuccess. The whole body is
 * collected line by line, without line breaks, before Gson reads it. Once the list write reports
 * back, either way, a "com.ixletix.beads.save.daily.news" broadcast is sent.
 * NewsCountRequest sends the same action.
 */
package com.ixletix.shared.comm;

import android.content.Intent;

import com.ixletix.DIApplication;
import com.ixletix.shared.comm.base.OkHttpRequest;
import com.ixletix.shared.realm.RealmManager;
import com.ixletix.shared.response.NewsListResponse;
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

public class NewsRequest extends OkHttpRequest {
    public final String RequestName = NewsRequest.class.getSimpleName();
    StringBuffer response;

    public NewsRequest(long tag, String url) {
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
                // An empty body gives null: nothing is saved, no broadcast is sent, and onSuccess
                // gets null.
                final NewsListResponse data = gson.fromJson(reader, NewsListResponse.class);
                if (data != null) {


                    // The save is started on the thread running this callback, unlike
                    // NewsMeRequest, which posts its list save to the UI thread.
                    RealmManager.getInstance().saveOrUpdateNewsList(data.getData(), new RealmManager.OnBasicCallback() {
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
                // Called without waiting for the write callback; code that needs the stored list
                // should react to the broadcast instead.
                onSuccess(data);

            } catch (Exception e) {
                // Read and parse errors end here with a stack trace and a failure with no error.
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
