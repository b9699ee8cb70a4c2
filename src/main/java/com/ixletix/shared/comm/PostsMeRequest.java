/*
 * Handles the current user's prayed state for posts in two modes, chosen by the constructor. The
 * url-only form GETs a list, posts its storage through saveOrUpdateMePostsPrayedList to the UI
 * thread, and broadcasts "com.ixletix.beads.save.posts" on either outcome of the write.
 * The form with a post id POSTs the auth token and post_id. When the reply's message is exactly
 * "ok", it marks that post as prayed and broadcasts only if the write succeeds. isPost, fixed at
 * construction, selects the branch in onRequestFinished.
 */
package com.ixletix.shared.comm;

import android.content.Intent;

import com.ixletix.DIApplication;
import com.ixletix.shared.DIPreference;
import com.ixletix.shared.comm.base.OkHttpRequest;
import com.ixletix.shared.realm.RealmManager;
import com.ixletix.shared.response.PostsListResponse;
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

public class PostsMeRequest extends OkHttpRequest {
    public final String RequestName = PostsMeRequest.class.getSimpleName();
    StringBuffer response;
    /**
     * Set only by the constructors; it picks both the HTTP method and the parse type.
     */
    boolean isPost = false;
    /**
     * Empty for the GET form; only the POST form fills it, and uses it to mark the stored post.
     */
    String postsId = "";

    public PostsMeRequest(long tag, String url) {
        super(tag, url);
        isPost = false;
        setRequestMethod(HttpRequest.RequestType.GET);
        Logger.d("OkHttpRequest", RequestName + " GET 1");
    }

    /**
     * The auth token is read from DIPreference once, here, and fixed into the form body together
     * with post_id.
     */
    public PostsMeRequest(long tag, String url, String postsId) {
        super(tag, url);
        isPost = true;
        this.postsId = postsId;
        this.setRequestBody(new FormBody.Builder()
                .add("auth_token", DIPreference.getInstance().getUserAuthToken())
                .add("post_id", postsId)
                .build());

        setRequestMethod(HttpRequest.RequestType.POST);
        Logger.d("OkHttpRequest", RequestName + " GET 2");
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
                    // Only an exact "ok" message counts; otherwise nothing is stored and onSuccess
                    // is not called.
                    if (data != null && data.getMessage() != null && data.getMessage().equals("ok")) {
                        RealmManager.getInstance().saveOrUpdateMePostsPrayedItem(postsId, true, new RealmManager.OnBasicCallback() {
                            @Override
                            public void onSuccess() {
                                DIApplication.getInstance().sendBroadcast(new Intent("com.ixletix.beads.save.posts"));
                            }

                            // A failed write sends no broadcast in this mode.
                            @Override
                            public void onFailure(DIException e) {

                            }
                        });
                        // The prayed write is started before the listener is told, the reverse of
                        // NewsMeRequest, which calls onSuccess first.
                        onSuccess(data);

                    }


                } else {

                    final PostsListResponse data = gson.fromJson(reader, PostsListResponse.class);
                    if (data != null) {
                        // The list save runs later on the UI thread, while onSuccess below runs
                        // immediately on the current thread, so the listener may be called before
                        // the list is stored.
                        DIApplication.getInstance().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                RealmManager.getInstance().saveOrUpdateMePostsPrayedList(data.getData(), new RealmManager.OnBasicCallback() {
                                    @Override
                                    public void onSuccess() {
                                        DIApplication.getInstance().sendBroadcast(new Intent("com.ixletix.beads.save.posts"));
                                    }

                                    @Override
                                    public void onFailure(DIException e) {
                                        DIApplication.getInstance().sendBroadcast(new Intent("com.ixletix.beads.save.posts"));
                                    }
                                });
                            }
                        });

                    }
                    // A null parse result, as from an empty body, is still passed on.
                    onSuccess(data);
                }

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
