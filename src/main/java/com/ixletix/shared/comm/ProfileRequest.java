/*
 * Reads or updates the signed-in user's profile. The two-argument constructor issues a GET. The
 * User constructor builds a multipart POST that includes only the fields that are set, and uploads
 * the avatar as a file part when its path is local. Either way, onRequestFinished parses the reply
 * into a User, marks it as synced with the server, and posts a Realm save to the UI thread. A
 * user-info broadcast follows a successful save. onSuccess is called right after the save is
 * posted, so callers should not assume the stored copy is already updated.
 */
package com.ixletix.shared.comm;

import android.content.Intent;

import com.ixletix.DIApplication;
import com.ixletix.shared.DIPreference;
import com.ixletix.shared.comm.base.OkHttpRequest;
import com.ixletix.shared.realm.RealmManager;
import com.ixletix.shared.realm.User;
import com.ixletix.shared.utilities.Logger;
import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.stream.JsonReader;

import jalrivan.com.core.util.DIException;

import io.realm.RealmObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.Response;

import zk.android.networking.RequestError;
import zk.android.networking.request.HttpRequest;

public class ProfileRequest extends OkHttpRequest {
    public final String RequestName = ProfileRequest.class.getSimpleName();
    StringBuffer response;

    public ProfileRequest(long tag, String url) {
        super(tag, url);
        setRequestMethod(HttpRequest.RequestType.GET);
        Logger.d("OkHttpRequest", RequestName + " url.." + url);
    }

    /**
     * Empty or null strings and non-positive height or weight are left out, so the server receives
     * only fields that hold values. For example, a user with height 0 and weight 70 sends weight
     * but no height part.
     */
    public ProfileRequest(long tag, String url, User user) {
        super(tag, url);

        RequestBody requestBody;
        // The auth token part is always present; every other part is optional.
        MultipartBody.Builder builder = new MultipartBody.Builder()
                .addFormDataPart("auth_token", DIPreference.getInstance().getUserAuthToken());
        if (user.getName() != null && !user.getName().isEmpty()) {
            builder.addFormDataPart("name", user.getName());
        }
        if (user.getGender() != null && !user.getGender().isEmpty()) {
            builder.addFormDataPart("gender", user.getGender());
        }
        if (user.getBirthday() != null && !user.getBirthday().isEmpty()) {
            builder.addFormDataPart("birthday", user.getBirthday());
        }
        if (user.getHeight() > 0) {
            builder.addFormDataPart("height", String.valueOf(user.getHeight()));
        }
        if (user.getWeight() > 0) {
            builder.addFormDataPart("weight", String.valueOf(user.getWeight()));
        }
        // only upload a local file; a remote avatar url is left as it is
        if (user.getAvatar_url() != null && !user.getAvatar_url().isEmpty() && !user.getAvatar_url().contains("http")) {
            // Any avatar path without "http" in it is opened as a local file and sent as PNG under
            // the file's own name.
            File file = new File(user.getAvatar_url());
            RequestBody image = RequestBody.create(MediaType.parse("image/png"), file);
            builder.addFormDataPart("avatar", file.getName(), image);
        }
        if (user.getBio() != null && !user.getBio().isEmpty()) {
            builder.addFormDataPart("bio", user.getBio());
        }
        requestBody = builder.build();

        setRequestBody(requestBody);
        setRequestMethod(HttpRequest.RequestType.POST);
        Logger.d("OkHttpRequest", RequestName + " POST");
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
                String result = this.response.toString();

                // skip fields declared by RealmObject itself
                final Gson g = new GsonBuilder()
                        .setExclusionStrategies(new ExclusionStrategy() {
                            @Override
                            public boolean shouldSkipField(FieldAttributes f) {
                                return f.getDeclaringClass().equals(RealmObject.class);
                            }

                            @Override
                            public boolean shouldSkipClass(Class<?> clazz) {
                                return false;
                            }
                        })
                        .create();
                JsonReader reader = new JsonReader(new StringReader(result));
                Logger.d("Request", RequestName + " onRequestFinished.." + result);

                final User userInfo = g.fromJson(reader, User.class);
                if (userInfo == null) {
                    onSuccess(userInfo);
                    return;
                }
                // The sync flag is set before the save, so the stored copy carries it.
                userInfo.setSyncServer(true);
                // The Realm save is posted to the UI thread. onRequestFinished then carries on and
                // calls onSuccess without waiting for the save.
                DIApplication.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The second argument to save is passed as true. The refresh broadcast
                        // goes out only on success, and a failed save is silently ignored.
                        RealmManager.getInstance().save(userInfo, true, new RealmManager.OnBasicCallback() {
                            @Override
                            public void onSuccess() {
                                Logger.d("User info notify ");
                                DIApplication.getAppContext().sendBroadcast(new Intent("com.ixletix.user.info.refresh"));
                            }

                            @Override
                            public void onFailure(DIException exception) {

                            }
                        });
                    }
                });

                // Reached only when reading and parsing did not throw; otherwise the catch prints
                // the stack trace and onSuccess is skipped.
                onSuccess(userInfo);
                return;
            } catch (Exception e) {
                e.printStackTrace();
                onFail(new RequestError(RequestError.ErrorType.EXCEPTION, mStatusCode, e.getMessage()));
            }

        }
    }

    @Override
    protected void onRequestFail(RequestError error) throws Exception {
        super.onRequestFail(error);
        Logger.d("OkHttpRequest", RequestName + " onRequestFail.." + error.getResponseCode() + "," + error.getErrorCode() + "," + error.getErrorMsg());

    }
}
