/*
 * Creates, edits or deletes a single post on the server and mirrors the result locally. The
 * constructor that is used sets the isPost or isDelete flag, and onRequestFinished branches on
 * those flags. A post reply is saved or updated in Realm. A delete reply removes the local post by
 * postId once the server answers "ok". Both branches send the same posts broadcast as
 * PostsRequest, so lists reload. The flags and postId are set only in constructors and are read
 * only after the response arrives.
 */
package com.ixletix.shared.comm;

import android.content.Intent;

import com.ixletix.DIApplication;
import com.ixletix.shared.DIPreference;
import com.ixletix.shared.comm.base.OkHttpRequest;
import com.ixletix.shared.post.PostsManager;
import com.ixletix.shared.realm.Posts;
import com.ixletix.shared.realm.RealmManager;
import com.ixletix.shared.response.PostsListResponse;
import com.ixletix.shared.response.SimpleResponse;
import com.ixletix.shared.utilities.Logger;
import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;

import okhttp3.FormBody;
import okhttp3.RequestBody;
import okhttp3.Response;

import zk.android.networking.RequestError;
import zk.android.networking.request.HttpRequest;

public class PostsUpdateRequest extends OkHttpRequest {
    public final String RequestName = PostsUpdateRequest.class.getSimpleName();
    StringBuffer response;
    /**
     * Set by both POST constructors; selects the branch that parses the reply as a single Posts
     * object.
     */
    boolean isPost = false;
    /**
     * Set only when the third constructor receives DELETE. isPost stays false in that case, so the
     * two branches never both apply.
     */
    boolean isDelete = false;
    /**
     * Read by the delete branch to drop the local copy; it stays empty unless the third
     * constructor set it.
     */
    String postId = "";

    /**
     * Sends the title and content of a Posts object as form fields, together with the stored user
     * auth token.
     */
    public PostsUpdateRequest(long tag, String url, Posts posts) {
        super(tag, url);
        isPost = true;
        RequestBody requestBody = new FormBody.Builder()
                .add("auth_token", DIPreference.getInstance().getUserAuthToken())
                .add("title", posts.getTitle())
                .add("content", posts.getContent())
                .build();
        setRequestBody(requestBody);
        setRequestMethod(HttpRequest.RequestType.POST);
        Logger.d("OkHttpRequest", RequestName + " GET");

    }

    /**
     * Builds the same form body as the Posts constructor, but from separate title and content
     * strings.
     */
    public PostsUpdateRequest(long tag, String url, String title, String content) {
        super(tag, url);
        isPost = true;
        RequestBody requestBody = new FormBody.Builder()
                .add("auth_token", DIPreference.getInstance().getUserAuthToken())
                .add("title", title)
                .add("content", content)
                .build();
        setRequestBody(requestBody);
        setRequestMethod(HttpRequest.RequestType.POST);
        Logger.d("OkHttpRequest", RequestName + " POST url.." + url);

    }

    /**
     * For DELETE, the body carries only the auth token. For any other type no body is set and
     * neither flag is raised, so onRequestFinished takes neither the post branch nor the delete
     * branch.
     */
    public PostsUpdateRequest(long tag, String url, HttpRequest.RequestType type, String postId) {
        super(tag, url);
        setRequestMethod(type);
        this.postId = postId;
        if (type == HttpRequest.RequestType.DELETE) {
            isDelete = true;
            RequestBody requestBody = new FormBody.Builder()
                    .add("auth_token", DIPreference.getInstance().getUserAuthToken())
                    .build();
            setRequestBody(requestBody);
            setRequestMethod(HttpRequest.RequestType.DELETE);
            Logger.d("OkHttpRequest", RequestName + " DELETE url.." + url);
        }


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
                while ((line = r.readLine()) != null) {
                    this.response.append(line);
                }
                r.close();
                Gson g = new Gson();
                String result = this.response.toString();
                JsonReader reader = new JsonReader(new StringReader(result));
                Logger.d("Request", RequestName + " onRequestFinished.." + result);

                // Checked before isDelete; no constructor sets both flags.
                if (isPost) {
                    Posts res = g.fromJson(reader, Posts.class);
                    if (res != null) {
                        RealmManager.getInstance().saveObjOrUpdate(res);
                        DIApplication.getInstance().sendBroadcast(new Intent("com.ixletix.beads.save.posts"));
                        // onSuccess runs only when the reply parsed to a non-null post. An empty
                        // body returns without calling it.
                        onSuccess(res);
                    }
                    return;
                } else if (isDelete) {
                    SimpleResponse res = g.fromJson(reader, SimpleResponse.class);
                    // The local post is removed only when the reply message equals "ok". Any other
                    // message leaves the post in place and sends no broadcast. This branch returns
                    // without calling onSuccess.
                    if (res != null && res.getMessage().equals("ok")) {
                        PostsManager.shared().deletePosts(postId);
                        DIApplication.getInstance().sendBroadcast(new Intent("com.ixletix.beads.save.posts"));

                    }
                    return;
                }
                PostsListResponse res = g.fromJson(reader, SimpleResponse.class);

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    protected void onRequestFail(RequestError error) throws Exception {
        super.onRequestFail(error);
        Logger.d("OkHttpRequest", RequestName + " onRequestFail.." + error.getResponseCode() + "," + error.getErrorCode() + "," + error.getErrorMsg());

    }
}
