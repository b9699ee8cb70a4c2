/*
 * Downloads a list of workouts and stores them locally as already uploaded. onRequestFinished
 * parses a WorkoutListResponse, gives each Workout an id built from its start and end times, and
 * posts a batch saveOrUpdate to the UI thread. Once that save succeeds it posts saveWorkoutToDay
 * for the day given to the constructor, if any, and sends the save.workout broadcast. onSuccess is
 * called right after posting, so it can fire before the local save has finished.
 */
package com.ixletix.shared.comm;

import android.content.Intent;

import com.ixletix.DIApplication;
import com.ixletix.shared.comm.base.OkHttpRequest;
import com.ixletix.shared.realm.RealmManager;
import com.ixletix.shared.realm.Workout;
import com.ixletix.shared.response.WorkoutListResponse;
import com.ixletix.shared.utilities.Logger;
import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;

import jalrivan.com.core.util.DIException;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import okhttp3.Response;

import zk.android.networking.RequestError;
import zk.android.networking.request.HttpRequest;

public class WorkoutListRequest extends OkHttpRequest {
    public final String RequestName = WorkoutListRequest.class.getSimpleName();

    StringBuffer response;
    String key;
    /**
     * Day passed to saveWorkoutToDay after saving; it stays null with the two-argument
     * constructor, which skips that step.
     */
    Date thisDay;

    public WorkoutListRequest(long workDelay, String requestUrl) {
        super(workDelay, requestUrl);
        setRequestMethod(HttpRequest.RequestType.GET);
        Logger.d("OkHttpRequest", RequestName + " GET 2");
    }

    public WorkoutListRequest(long workDelay, String requestUrl, Date thisDay) {
        super(workDelay, requestUrl);
        this.thisDay = thisDay;
        setRequestMethod(HttpRequest.RequestType.GET);
        Logger.d("OkHttpRequest", RequestName + " GET 1");
    }


    @Override
    protected void onRequestFinished(Response response) {
        super.onRequestFinished(response);

        if (response != null) {

            InputStream input = response.body().byteStream();

            try {
                BufferedReader reader = new BufferedReader(new InputStreamReader(input, "UTF-8"));
                this.response = new StringBuffer();

                String line;
                while ((line = reader.readLine()) != null) {
                    this.response.append(line);
                }
                reader.close();

                Gson gson = new Gson();
                String jsonString = this.response.toString();
                JsonReader check = new JsonReader(new StringReader(jsonString));

                Logger.d("Request", RequestName + " onRequestFinished.." + jsonString);

                WorkoutListResponse responses = gson.fromJson(check, WorkoutListResponse.class);

                // Declared final so the posted Runnable can capture it; it is handed as-is to
                // saveOrUpdateList.
                final List newlist = new ArrayList<>();

                for (Workout obj :
                        responses.getData()) {
                    // Records that came from the server are flagged as uploaded.
                    obj.setHasUploaded(true);
                    // The id joins start and end time in whole seconds with a dash. For example,
                    // start 1,500,900 ms and end 1,560,000 ms give "1500-1560", because integer
                    // division drops the milliseconds. This is the same form WorkoutRequest uses
                    // when it has no key.
                    obj.setId(obj.getStart_time().getTime()/1000 + "-" + obj.getEnd_time().getTime()/1000);
                    newlist.add(obj);
                }

                // An empty list skips the save and the broadcast, but onSuccess still follows.
                if (newlist.size() > 0) {
                    // The save is posted to the UI thread instead of running on the thread that
                    // delivered the response.
                    DIApplication.getInstance().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            RealmManager.getInstance().saveOrUpdateList(newlist, new RealmManager.OnBasicCallback() {
                                @Override
                                public void onSuccess() {
                                    Logger.d("Request", RequestName + "　saveOrUpdateList onSuccess..");
                                    // saveWorkoutToDay is posted as a separate UI-thread task, so
                                    // it runs after this callback returns, and the broadcast below
                                    // is sent before it.
                                    DIApplication.getInstance().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (thisDay != null) {
                                                RealmManager.getInstance().saveWorkoutToDay(thisDay);
                                            }
                                        }
                                    });
                                    // Receivers get this action once the batch save has succeeded,
                                    // possibly before the per-day update has run.
                                    DIApplication.getInstance().sendBroadcast(new Intent("com.ixletix.beads.save.workout"));
                                }

                                @Override
                                public void onFailure(DIException exception) {
                                    Logger.d("Request", RequestName + "　saveOrUpdateList onFailure..");
                                }
                            });
                        }
                    });
                }

                onSuccess(responses);
            } catch (Exception e) {
                // Any exception while reading, parsing or looping over the data is only printed,
                // and onSuccess is then not called.
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onRequestFail(RequestError mRequestError) throws Exception {
        super.onRequestFail(mRequestError);
        Logger.d("OkHttpRequest", RequestName + " onRequestFail.." + mRequestError.getResponseCode() + "," + mRequestError.getErrorCode() + "," + mRequestError.getErrorMsg());
    }
}
