/*
 * Fetches the daily reading list with a GET and parses the JSON body into a
 * DailyReadingListResponse. The parsed list is handed to RealmManager on the UI thread for
 * storage. After a successful save, a broadcast tells listeners that readings were stored. The
 * caller's onSuccess is invoked right after the storage work is handed off and does not wait for
 * it. Read or parse exceptions are printed and reported through onFail with no error.
 */
package com.ixletix.shared.comm;

import android.content.Intent;

import com.ixletix.DIApplication;
import com.ixletix.shared.comm.base.OkHttpRequest;
import com.ixletix.shared.realm.RealmManager;
import com.ixletix.shared.response.DailyReadingListResponse;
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

public class DailyReadingsRequest extends OkHttpRequest {

    public final String RequestName = DailyReadingsRequest.class.getSimpleName();
    /**
     * Holds the raw body text of the latest finished response. It is replaced with a fresh buffer
     * on every response.
     */
    StringBuffer response;

    public DailyReadingsRequest(long requestId, String url) {
        super(requestId, url);
        setRequestMethod(HttpRequest.RequestType.GET);
        Logger.d("OkHttpRequest", RequestName + " GET");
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
                // Lines are concatenated without their line breaks. JSON still parses because
                // whitespace between tokens carries no meaning.
                while((readLine = in.readLine()) != null){
                    this.response.append(readLine);
                }
                in.close();
                Gson gson = new Gson();
                String ret = this.response.toString();
                StringReader strReader = new StringReader(ret);
                JsonReader jsonReader = new JsonReader(strReader);
                Logger.d("Request", RequestName + " onRequestFinished.." + ret);
                // A literal JSON null body makes fromJson return null. The storage step is then
                // skipped, but onSuccess still runs.
                final DailyReadingListResponse data = gson.fromJson(jsonReader, DailyReadingListResponse.class);

                if(data != null) {
                    // Storage is handed to the UI thread, and onSuccess below does not wait for
                    // the save or the broadcast.
                    DIApplication.getInstance().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            RealmManager.getInstance().saveOrUpdateDailyReadingList(data.getData(), new RealmManager.OnBasicCallback() {
                                @Override
                                public void onSuccess() {
                                    // This is sent only after the save succeeds. A storage failure
                                    // is dropped without any notice.
                                    Intent intent = new Intent("com.ixletix.beads.save.daily.readings");
                                    DIApplication.getInstance().sendBroadcast(intent);
                                }

                                @Override
                                public void onFailure(DIException e) {

                                }
                            });
                        }
                    });
                }
                // Called even when data is null, so callers must accept a null result.
                onSuccess(data);
            } catch (Exception e) {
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
        // Adds a log line with response code, error code and message after the base failure
        // handling.
        Logger.d("OkHttpRequest", RequestName + " onRequestFail.." + requestError.getResponseCode() + "," + requestError.getErrorCode() + "," + requestError.getErrorMsg());
    }
}
