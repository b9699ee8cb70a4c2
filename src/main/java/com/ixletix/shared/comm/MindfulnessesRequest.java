/*
 * Uploads one Mindfulnesses record with a POST whose form carries the auth token, start and end
 * times as Unix seconds, duration, bead serial number and optional reading fields. The server's
 * JSON reply is parsed back into a Mindfulnesses, skipping fields declared by RealmObject. It is
 * then marked uploaded, given the current user id and stored through RealmManager. The local id
 * captured in the constructor becomes the stored record's id, so the reply is saved under the same
 * id as the record that was sent.
 */
package com.ixletix.shared.comm;

import com.ixletix.shared.DIPreference;
import com.ixletix.shared.comm.base.OkHttpRequest;
import com.ixletix.shared.realm.Mindfulnesses;
import com.ixletix.shared.realm.RealmManager;
import com.ixletix.shared.utilities.Logger;
import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.GsonBuilder;
import com.google.gson.stream.JsonReader;

import io.realm.RealmObject;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;

import okhttp3.FormBody;
import okhttp3.RequestBody;
import okhttp3.Response;

import zk.android.networking.RequestError;
import zk.android.networking.request.HttpRequest;

public class MindfulnessesRequest extends OkHttpRequest {

    public final String RequestName = MindfulnessesRequest.class.getSimpleName();
    StringBuffer response;
    /**
     * This is the id of the record being uploaded. It is read in the constructor and reused when
     * saving the server's reply; it may be null.
     */
    String key;

    public MindfulnessesRequest(long requestId, String url, Mindfulnesses mindfulnesses) {
        super(requestId, url);

        key = mindfulnesses.getId();
        // Date milliseconds are divided by 1000 with truncation, so 1500000000999 gives
        // "1500000000". Start and end times must both be non-null.
        String start_time = String.valueOf(mindfulnesses.getStart_time().getTime() / 1000);
        String end_time = String.valueOf(mindfulnesses.getEnd_time().getTime() / 1000);
        // Null optional fields are replaced by empty strings so every key is still sent. The auth
        // token and bead serial number are sent as they are.
        RequestBody requestBody = new FormBody.Builder()
                .add("auth_token", DIPreference.getInstance().getUserAuthToken())
                .add("start_timestamp", start_time)
                .add("end_timestamp", end_time)
                .add("source_device_type", "android")
                .add("source_device_id", DIPreference.getInstance().getBeadSN())
                .add("duration", String.valueOf(mindfulnesses.getDuration()))
                .add("mode", (mindfulnesses.getMode() != null ? mindfulnesses.getMode() : ""))
                .add("lectionary", (mindfulnesses.getLectionary() != null ? mindfulnesses.getLectionary() : ""))
                .add("reading_date", (mindfulnesses.getReading_date() != null ? mindfulnesses.getReading_date() : ""))
                .add("reading_moment", (mindfulnesses.getReading_moment() != null ? mindfulnesses.getReading_moment() : ""))
                .add("scripture", (mindfulnesses.getScripture() != null ? mindfulnesses.getScripture() : ""))
                .add("actions", "count_rosary,rosary_progress")
                .build();

        setRequestBody(requestBody);
        setRequestMethod(HttpRequest.RequestType.POST);
        Logger.d("OkHttpRequest", RequestName + " POST" );
    }

    /**
     * 当请求执行成功时回调
     * @param response
     */
    @Override
    protected void onRequestFinished(Response response) {
        super.onRequestFinished(response);
        if(response != null) {
            InputStream inputStream = response.body().byteStream();
            try {
                BufferedReader in = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
                StringBuffer responseStr = new StringBuffer();

                this.response = responseStr;

                String readLine = null;
                while((readLine = in.readLine()) != null){
                    this.response.append(readLine);
                }
                in.close();

                String ret = this.response.toString();
                // Fields declared on RealmObject itself are excluded, so Gson maps only the
                // model's own fields.
                final Mindfulnesses data = new GsonBuilder().setExclusionStrategies(new ExclusionStrategy() {
                    @Override
                    public boolean shouldSkipField(FieldAttributes f) {
                        return f.getDeclaringClass().equals(RealmObject.class);
                    }

                    @Override
                    public boolean shouldSkipClass(Class<?> clazz) {
                        return false;
                    }
                }).create().fromJson(new JsonReader(new StringReader(ret)), Mindfulnesses.class);

                // Throws when the reply has no start time. The catch then prints the error and
                // reports a failure; nothing is stored.
                Logger.d("Request", RequestName + "server getStart_time.." + data.getStart_time() + "\uff0ckey: " + key + ", data.getStart_time():" + data.getStart_time().getTime() / 1000 + ", " + data.getStart_time());

                data.setHasUploaded(true);
                data.setUserId(DIPreference.getInstance().getUserId());
                // Keeping the sent record's id makes the stored reply take the place of the local
                // entry under that id.
                if (key != null) {
                    data.setId(key);
                } else {
                    // With no local id, this falls back to the server start time in seconds. That
                    // matches the key MindfulnessesListRequest assigns to the same record.
                    data.setId(String.valueOf(data.getStart_time().getTime() / 1000));
                }

                // The record is stored before onSuccess, with no storage callback. What gets
                // stored is the parsed reply, not the object passed to the constructor.
                RealmManager.getInstance().saveObjOrUpdate(data);

                // Callers receive the server's version of the record, already carrying the final
                // id.
                onSuccess(data);
            } catch (Exception e) {
                // Read, parse or storage exceptions are printed and reported as a failure with no
                // error.
                e.printStackTrace();
                onFail(null);
            }
        }
    }

    /**
     * 当请求执行失败时回调
     * @param requestError
     */
    @Override
    protected void onRequestFail(RequestError requestError) throws Exception {
        super.onRequestFail(requestError);
        Logger.d("OkHttpRequest", RequestName + " onRequestFail.." + requestError.getResponseCode() + "," + requestError.getErrorCode() + "," + requestError.getErrorMsg());
    }
}
