/*
 * Fetches one page of server posts with a GET, parses the body as a PostsListResponse and writes
 * its data list into Realm. The base OkHttpRequest hands the finished response to
 * onRequestFinished. The page number in the parsed reply decides whether stored server posts are
 * cleared before the new list is saved, so a full reload must start from page 1. When the save
 * ends, whether it worked or failed, a posts broadcast tells listeners to reload.
 */
package com.ixletix.shared.comm;

import android.content.Intent;

import com.ixletix.DIApplication;
import com.ixletix.shared.comm.base.OkHttpRequest;
import com.ixletix.shared.post.PostsManager;
import com.ixletix.shared.realm.RealmManager;
import com.ixletix.shared.response.PostsListResponse;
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

public class PostsRequest extends OkHttpRequest {
    public final String RequestName = PostsRequest.class.getSimpleName();
    /**
     * Holds the body text of the last finished response; it is rebuilt from scratch on every call
     * to onRequestFinished.
     */
    StringBuffer response;

    public PostsRequest(long tag, String url) {
        super(tag, url);
        setRequestMethod(HttpRequest.RequestType.GET);
        Logger.d("OkHttpRequest", RequestName + " GET");

    }

    @Override
    protected void onRequestFinished(Response response) {
        super.onRequestFinished(response);
        if (response != null) {
            InputStream in = response.body().byteStream();
            try {
                BufferedReader r = new BufferedReader(new InputStreamReader(in, "UTF-8"));
                this.response = new StringBuffer();
                String line;
                // readLine strips line breaks, so the joined text is the JSON body with its
                // newlines removed, which Gson still parses.
                while ((line = r.readLine()) != null) {
                    this.response.append(line);
                }
                r.close();
                Gson g = new Gson();
                String result = this.response.toString();
                JsonReader reader = new JsonReader(new StringReader(result));
                Logger.d("Request", RequestName + " onRequestFinished.." + result);
                PostsListResponse res = g.fromJson(reader, PostsListResponse.class);
                if (res != null) {
                    if (res.getPage() == 1) {  // first page: remove all stored server posts.
                        PostsManager.shared().deleteAllServerPosts();
                    }
                    // The same broadcast is sent from both callbacks, so listeners refresh even
                    // when the save fails.
                    RealmManager.getInstance().saveOrUpdatePostsList(res.getData(), new RealmManager.OnBasicCallback() {
                        @Override
                        public void onSuccess() {
                            DIApplication.getInstance().sendBroadcast(new Intent("com.ixletix.beads.save.posts"));
                        }

                        @Override
                        public void onFailure(DIException exception) {
                            DIApplication.getInstance().sendBroadcast(new Intent("com.ixletix.beads.save.posts"));
                        }
                    });
                }
                // Called with the parsed result, which may be null for an empty body. If reading
                // or parsing throws, the catch only prints the stack trace and this call is
                // skipped.
                onSuccess(res);
                return;
            } catch (Exception e) {
                e.printStackTrace();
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
