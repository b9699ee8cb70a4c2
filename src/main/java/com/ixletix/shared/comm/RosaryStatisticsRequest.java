/*
 * Fetches the user's rosary statistics with a GET and copies the result to two places. The
 * FaithManager singleton receives the totals, interval and prayed time at once. A RosaryStatistics
 * record tagged with the stored user id is saved to Realm. A successful save broadcasts the
 * pray.rosaries intent so screens refresh. onSuccess receives the raw response whether or not the
 * save has finished.
 */
package com.ixletix.shared.comm;

import android.content.Intent;

import com.ixletix.DIApplication;
import com.ixletix.shared.DIPreference;
import com.ixletix.shared.comm.base.OkHttpRequest;
import com.ixletix.shared.manager.FaithManager;
import com.ixletix.shared.realm.RealmManager;
import com.ixletix.shared.realm.RosaryStatistics;
import com.ixletix.shared.response.RosaryStatisticsResponse;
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

public class RosaryStatisticsRequest extends OkHttpRequest {
    public final String RequestName = RosaryStatisticsRequest.class.getSimpleName();
    StringBuffer response;

    public RosaryStatisticsRequest(long tag, String url) {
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

                RosaryStatisticsResponse res = g.fromJson(reader, RosaryStatisticsResponse.class);
                if (res != null) {
                    // Built fresh from the reply rather than parsed directly, so only the two
                    // totals plus the first data entry's interval and prayed time are kept.
                    RosaryStatistics statistics = new RosaryStatistics();
                    statistics.setId(DIPreference.getInstance().getUserId());
                    statistics.setTotalRosaries(res.getTotalRosaries());
                    statistics.setTotalCompletedRosaries(res.getTotalCompletedRosaries());
                    // Only the first entry of data is used. An empty or missing data list leaves
                    // the interval and prayed time at their defaults.
                    if (res.getData() != null && !res.getData().isEmpty()) {
                        statistics.setInterval(res.getData().get(0).getInterval());
                        statistics.setPrayedTime(res.getData().get(0).getPrayedTime());
                    }

                    // FaithManager is updated before the save starts, so its values are current
                    // even if the Realm write fails.
                    FaithManager.shared().setRosariesPrayed(statistics.getTotalRosaries());
                    FaithManager.shared().setCompleteRosaries(statistics.getTotalCompletedRosaries());
                    FaithManager.shared().setInterbal(statistics.getInterval());
                    FaithManager.shared().setPrayedTime(statistics.getPrayedTime());
                    // A failed save sends no broadcast and is otherwise ignored.
                    RealmManager.getInstance().saveOrUpdateRosaryStatistics(statistics, new RealmManager.OnBasicCallback() {
                        @Override
                        public void onSuccess() {
                            DIApplication.getInstance().sendBroadcast(new Intent("com.ixletix.pray.rosaries"));
                        }

                        @Override
                        public void onFailure(DIException exception) {

                        }
                    });
                }
                // Also called with null when the body is empty; in that case nothing is stored.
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

    }
}
