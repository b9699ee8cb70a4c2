/*
 * Uploads a single workout, or fetches one, and stores the server's reply locally. The
 * three-argument constructor POSTs the workout's fields with the stored auth token and bead serial
 * from DIPreference and remembers the workout's id. The two-argument constructor sets up a plain
 * GET. onRequestFinished parses the reply into a Workout with a Gson that ignores RealmObject's
 * own fields, marks it uploaded, gives it an id and saves it through RealmManager before calling
 * onSuccess.
 */
package com.ixletix.shared.comm;

import com.ixletix.shared.DIPreference;
import com.ixletix.shared.comm.base.OkHttpRequest;
import com.ixletix.shared.realm.RealmManager;
import com.ixletix.shared.realm.Workout;
import com.ixletix.shared.utilities.Logger;
import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.stream.JsonReader;

import io.realm.RealmObject;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;

import okhttp3.FormBody;
import okhttp3.Response;

import zk.android.networking.RequestError;
import zk.android.networking.request.HttpRequest;

public class WorkoutRequest extends OkHttpRequest {
    public final String RequestName = WorkoutRequest.class.getSimpleName();

    StringBuffer response;
    /**
     * Id of the posted workout. It is null for the GET constructor, in which case the id is
     * derived from the reply's times.
     */
    String key;

    public WorkoutRequest(long workDelay, String requestUrl) {
        super(workDelay, requestUrl);

        setRequestMethod(HttpRequest.RequestType.GET);
        Logger.d("OkHttpRequest", RequestName + "GET");
    }

    public WorkoutRequest(long workDelay, String requestUrl, Workout workout) {
        super(workDelay, requestUrl);
        key = workout.getId();

        // Times go out as Unix seconds, so 1,500,900 ms becomes "1500".
        String st = String.valueOf(workout.getStart_time().getTime()/1000);
        String et = String.valueOf(workout.getEnd_time().getTime()/1000);

        // Token and bead serial are read when the request is built, so they must already be stored
        // in DIPreference, as VerifyRequest stores the token.
        FormBody.Builder startBody = new FormBody.Builder()
                .add("auth_token", DIPreference.getInstance().getUserAuthToken())
                .add("start_timestamp", st)
                .add("end_timestamp", et)
                .add("source_device_type", "bead")
                .add("source_device_id", DIPreference.getInstance().getBeadSN())
                .add("steps", String.valueOf(workout.getSteps()))
                .add("distance", String.valueOf(workout.getDistance()))
                .add("duration", String.valueOf(workout.getDuration()))
                .add("kilocalories", String.valueOf(workout.getKilocalories()))
                .add("mode", workout.getMode())
                .add("activity_time", String.valueOf(workout.getActivity_time()));
        setRequestBody(startBody.build());

        setRequestMethod(HttpRequest.RequestType.POST);
        Logger.d("OkHttpRequest", RequestName + " POST");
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

                String jsonString = this.response.toString();
                Gson gson = new GsonBuilder()
                        .setExclusionStrategies(new ExclusionStrategy() {
                            @Override
                            public boolean shouldSkipField(FieldAttributes f) {
                                // Skips fields declared on RealmObject itself, so Gson fills only
                                // Workout's own fields from the JSON.
                                return f.getDeclaringClass().equals(RealmObject.class);
                            }

                            @Override
                            public boolean shouldSkipClass(Class<?> clazz) {
                                return false;
                            }
                        })
                        .create();
                JsonReader check = new JsonReader(new StringReader(jsonString));

                Logger.d("Request", RequestName + " onRequestFinished.." + jsonString);

                Workout responses = gson.fromJson(check, Workout.class);

                responses.setHasUploaded(true);
                // Reusing the posted id saves the reply under the same id as the local workout
                // that was sent. Without a key the id is rebuilt as start-end seconds, in the same
                // form WorkoutListRequest uses.
                if(key != null)
                    responses.setId(key);
                else
                    responses.setId(responses.getStart_time().getTime()/1000 + "-" + responses.getEnd_time().getTime()/1000);
                // The save call is made on the thread running this callback, before onSuccess.
                RealmManager.getInstance().saveObjOrUpdate(responses);
                
                onSuccess(responses);
            } catch (Exception e) {
                // Any exception while reading, parsing or saving is only printed, and onSuccess is
                // then not called.
                e.printStackTrace();
            }



        }
    }

    @Override
    protected void onRequestFail(RequestError mRequestError) throws Exception {
        super.onRequestFail(mRequestError);
        // Failures are only logged with the response code, error code and message.
        Logger.d("OkHttpRequest", RequestName + " onRequestFail.." + mRequestError.getResponseCode() + "," + mRequestError.getErrorCode() + "," + mRequestError.getErrorMsg());
    }
}
