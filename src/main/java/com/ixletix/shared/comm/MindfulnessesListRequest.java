/*
 * Downloads the user's mindfulness records with a GET and parses them into a
 * MindfulnessesListResponse. Each record is prepared for local storage, then the whole list is
 * saved as a batch through RealmManager. Every record is marked uploaded, tagged with the current
 * user id and keyed by its start time in seconds, the same key MindfulnessesRequest falls back to
 * when a record has no local id. A broadcast follows a successful save, while onSuccess is called
 * with null as soon as the save has been started.
 */
package com.ixletix.shared.comm;

import android.content.Intent;

import com.ixletix.DIApplication;
import com.ixletix.shared.DIPreference;
import com.ixletix.shared.comm.base.OkHttpRequest;
import com.ixletix.shared.realm.Mindfulnesses;
import com.ixletix.shared.realm.RealmManager;
import com.ixletix.shared.response.MindfulnessesListResponse;
import com.ixletix.shared.utilities.Logger;
import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;

import jalrivan.com.core.util.DIException;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

import zk.android.networking.RequestError;
import zk.android.networking.request.HttpRequest;

public class MindfulnessesListRequest extends OkHttpRequest {

    public final String RequestName = MindfulnessesListRequest.class.getSimpleName();
    StringBuffer response;
    String key;

    public MindfulnessesListRequest(long requestId, String url) {
        super(requestId, url);


        setRequestMethod(HttpRequest.RequestType.GET);
        Logger.d("OkHttpRequest", RequestName + " GET" );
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

                Gson gson = new Gson();
                String ret = this.response.toString();
                StringReader strReader = new StringReader(ret);
                JsonReader jsonReader = new JsonReader(strReader);
                Logger.d("Request", RequestName + " onRequestFinished.." + ret);
                // The result is used without a null check, so a JSON null body throws at the loop
                // below.
                MindfulnessesListResponse ret1 = gson.fromJson(jsonReader, MindfulnessesListResponse.class);

                List<Mindfulnesses> realmMindfulness = new ArrayList<>();
                // getData() must be non-null. A null list or null body throws, and the catch
                // prints it and reports a failure.
                for (Mindfulnesses mindfulnesses : ret1.getData()){
                    // Server copies are flagged as already uploaded before storage.
                    mindfulnesses.setHasUploaded(true);
                    // The id is the start time in whole seconds: for example, 1500000000999 ms
                    // becomes "1500000000". getStart_time() must be non-null for every record.
                    mindfulnesses.setId(String.valueOf(mindfulnesses.getStart_time().getTime() / 1000));
                    // The user id comes from the preference saved at login, so records are
                    // attributed to the currently signed-in user.
                    mindfulnesses.setUserId(DIPreference.getInstance().getUserId());
                    realmMindfulness.add(mindfulnesses);
                }

                // Stores the whole batch in one call. The empty onFailure means a storage error is
                // not reported to anyone.
                RealmManager.getInstance().saveOrUpdateList(realmMindfulness, new RealmManager.OnBasicCallback() {
                    @Override
                    public void onSuccess() {
                        // This broadcast, not onSuccess, is the signal that the records are
                        // stored.
                        Intent intent = new Intent("com.ixletix.beads.mindfulnesses");
                        DIApplication.getInstance().sendBroadcast(intent);
                    }

                    @Override
                    public void onFailure(DIException e) {

                    }
                });
                // Reports success without the list and without waiting for the save to finish.
                onSuccess(null);
            } catch (Exception e) {
                // Parse, read or iteration errors are printed and reported as a failure with no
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
