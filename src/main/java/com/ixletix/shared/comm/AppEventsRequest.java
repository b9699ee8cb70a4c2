/*
 * Builds a POST form that reports a named app event with the user's auth token, the current time
 * and the device's UTC offset in whole hours. No response handling is added here, so results go
 * through the base OkHttpRequest callbacks.
 */
package com.ixletix.shared.comm;

import com.ixletix.shared.DIPreference;
import com.ixletix.shared.comm.base.OkHttpRequest;
import com.ixletix.shared.utilities.Logger;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import okhttp3.FormBody;
import okhttp3.RequestBody;

import zk.android.networking.request.HttpRequest;

public class AppEventsRequest extends OkHttpRequest {

    public AppEventsRequest(long requestId, String url, String eventName) {
        super(requestId, url);
        Date curDate = new Date();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ssZZZZZ", Locale.US);
        // The timestamp is rendered in the Greenwich zone, not the device zone, so the local
        // offset travels separately in time_zone.
        dateFormat.setTimeZone(TimeZone.getTimeZone("Greenwich"));
        String xmlDate = dateFormat.format(curDate);
        // This is the device zone's offset in hours at this instant, daylight saving included. The
        // int cast truncates, so a 19800000 ms offset (5.5 h) sends 5.
        int timeZone = (int)((java.util.TimeZone.getDefault().getOffset(curDate.getTime())) / (1000f * 60 * 60));
        // Positive offsets get an explicit plus sign, so 2 becomes "+2". Zero stays "0", and
        // negative values already carry "-".
        String strTimeZone = timeZone>0?"+"+timeZone:String.valueOf(timeZone);
        RequestBody requestBody = new FormBody.Builder()
                .add("auth_token", DIPreference.getInstance().getUserAuthToken())
                .add("timestamp", xmlDate)
                .add("time_zone", strTimeZone)
                .add("name", eventName)
                .build();

        setRequestBody(requestBody);
        setRequestMethod(HttpRequest.RequestType.POST);
        Logger.d("OkHttpRequest", RequestName + " POST");
    }
}
