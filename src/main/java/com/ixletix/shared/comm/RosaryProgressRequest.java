/*
 * Downloads the user's rosary progress with a GET, tags it with the stored user id, and saves or
 * updates it in Realm before handing it to onSuccess. Nothing is logged here, and failures are
 * left to the base class.
 */
package com.ixletix.shared.comm;

import com.ixletix.shared.DIPreference;
import com.ixletix.shared.comm.base.OkHttpRequest;
import com.ixletix.shared.realm.RealmManager;
import com.ixletix.shared.realm.RosaryProgress;
import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;

import okhttp3.Response;

import zk.android.networking.RequestError;
import zk.android.networking.request.HttpRequest;

public class RosaryProgressRequest extends OkHttpRequest {
    public final String RequestName = RosaryProgressRequest.class.getSimpleName();
    StringBuffer response;

    public RosaryProgressRequest(long tag, String url) {
        super(tag, url);
        setRequestMethod(HttpRequest.RequestType.GET);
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

                RosaryProgress res = g.fromJson(reader, RosaryProgress.class);
                // The id comes from preferences, not from the reply, so every fetch is saved under
                // the current user's id.
                res.setId(DIPreference.getInstance().getUserId());
                RealmManager.getInstance().saveObjOrUpdate(res);
                // Reached only if reading, parsing and the save call did not throw; otherwise the
                // stack trace is printed and onSuccess is skipped.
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
        // Failures go only to the base class; this class adds no logging.
        super.onRequestFail(error);

    }
}
