/*
 * Fetches one post with a GET, parses the body as a Posts object with Gson, writes it with
 * RealmManager.saveObjOrUpdate, and passes it to onSuccess. The body is read in full, line by line
 * and without separators, before parsing. No broadcast is sent here; the listener that receives
 * the object is the only notification from this class.
 */
package com.ixletix.shared.comm;

import com.ixletix.shared.comm.base.OkHttpRequest;
import com.ixletix.shared.realm.Posts;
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

public class PostsItemRequest extends OkHttpRequest {
    public final String RequestName = PostsItemRequest.class.getSimpleName();
    StringBuffer response;

    public PostsItemRequest(long tag, String url) {
        super(tag, url);
        setRequestMethod(HttpRequest.RequestType.GET);
        Logger.d("OkHttpRequest", RequestName + " GET");
    }


    @Override
    protected void onRequestFinished(Response response) {
        super.onRequestFinished(response);
        if (response != null) {

            InputStream inputStream = response.body().byteStream();
            Posts data = null;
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
                // An empty body parses to null; the save is skipped but onSuccess still runs with
                // null.
                data = gson.fromJson(reader, Posts.class);
                if (data != null) {
                    RealmManager.getInstance().saveObjOrUpdate(data);
                }
            } catch (Exception e) {
                // Read and parse errors end here with a stack trace; the listener then gets null.
                e.printStackTrace();
                data = null;
            }
            onSuccess(data);

        }

    }

    @Override
    protected void onRequestFail(RequestError error) throws Exception {
        super.onRequestFail(error);
        // Adds a log line with the response code, error code and message after the base handling.
        Logger.d("OkHttpRequest", RequestName + " onRequestFail.." + error.getResponseCode() + "," + error.getErrorCode() + "," + error.getErrorMsg());
    }
}
