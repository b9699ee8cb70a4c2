/*
 * Handles the current user's prayed state for news in two modes, chosen by the constructor. The
 * url-only form GETs a list of prayed items, stores it with saveOrUpdateMeNewsPrayedList, and
 * broadcasts "com.ixletix.beads.save.daily.news.me.prayed" whether the write succeeds
 * or fails. The form with a news id POSTs the user's auth token and that id. Only when the reply's
 * message equals "ok" does it mark the item as prayed in Realm and broadcast
 * "com.ixletix.beads.save.daily.news". The isPost flag set at construction is the only
 * switch onRequestFinished reads to pick the response type.
 */
package com.ixletix.shared.comm;

import android.content.Intent;

import com.ixletix.DIApplication;
import com.ixletix.shared.DIPreference;
import com.ixletix.shared.comm.base.OkHttpRequest;
import com.ixletix.shared.realm.RealmManager;
import com.ixletix.shared.response.NewsListResponse;
import com.ixletix.shared.response.SimpleResponse;
import com.ixletix.shared.utilities.Logger;
import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;

import jalrivan.com.core.util.DIException;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;

import okhttp3.FormBody;
import okhttp3.Response;

import zk.android.networking.RequestError;
import zk.android.networking.request.HttpRequest;

public class NewsMeRequest extends OkHttpRequest {
    public final String RequestName = NewsMeRequest.class.getSimpleName();
    StringBuffer response;
    /**
     * Fixed for the life of the object; it decides both the HTTP method and which class the reply
     * is parsed into.
     */
    boolean isPost = false;
    String newsId = "";

    public NewsMeRequest(long tag, String url) {
        super(tag, url);
        isPost = false;
        setRequestMethod(HttpRequest.RequestType.GET);
        Logger.d("OkHttpRequest", RequestName + " GET");
    }

    /**
     * The auth token is read from DIPreference once, here, and frozen into the form body, so a
     * token that changes later is not seen by this request.
     */
    public NewsMeRequest(long tag, String url, String newsId) {
        super(tag, url);
        isPost = true;
        this.newsId = newsId;
        this.setRequestBody(new FormBody.Builder()
                .add("auth_token", DIPreference.getInstance().getUserAuthToken())
                .add("news_id", this.newsId)
                .build());

        setRequestMethod(HttpRequest.RequestType.POST);
        Logger.d("OkHttpRequest", RequestName + " POST url.." + url + ", newsid: " + newsId);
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
                Logger.d("Request", RequestName + ", isPost:" + isPost + " onRequestFinished.." + inputResp);
                if (isPost) {
                    SimpleResponse data = gson.fromJson(reader, SimpleResponse.class);
                    // Only an exact "ok" message counts; a null message or any other text leaves
                    // both the store and the listener untouched.
                    if (data != null && data.getMessage() != null && data.getMessage().equals("ok")) {
                        Logger.d("Request", RequestName + " isPost..finish ");
                        // The listener is told of success before the prayed flag is written, so it
                        // may run before Realm holds the change.
                        onSuccess(data);
                        RealmManager.getInstance().saveOrUpdateMeNewsPrayedItem(newsId, true, new RealmManager.OnBasicCallback() {
                            @Override
                            public void onSuccess() {
                                DIApplication.getInstance().sendBroadcast(new Intent("com.ixletix.beads.save.daily.news"));
                            }

                            // A failed write sends no broadcast in this mode.
                            @Override
                            public void onFailure(DIException e) {

                            }
                        });
                    }


                } else {

                    final NewsListResponse data = gson.fromJson(reader, NewsListResponse.class);
                    if (data != null) {

                        // The list save is posted to the UI thread through runOnUiThread, while
                        // onSuccess below runs at once on the current thread. The listener can
                        // therefore be called before the list is stored.
                        DIApplication.getInstance().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                RealmManager.getInstance().saveOrUpdateMeNewsPrayedList(data.getData(), new RealmManager.OnBasicCallback() {
                                    @Override
                                    public void onSuccess() {
                                        DIApplication.getInstance().sendBroadcast(new Intent("com.ixletix.beads.save.daily.news.me.prayed"));
                                    }

                                    @Override
                                    public void onFailure(DIException e) {
                                        DIApplication.getInstance().sendBroadcast(new Intent("com.ixletix.beads.save.daily.news.me.prayed"));
                                    }
                                });

                            }
                        });


                    }
                    // A null parse result, as from an empty body, is still passed on.
                    onSuccess(data);
                }

            } catch (Exception e) {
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
