/*
 * Builds and queues every server call the app makes, with one public method per call, all passing
 * through a single RequestManager owned by a process-wide singleton. Each request method follows
 * the same steps. It checks the IS_REQUEST gate, then builds a URL from CommAPI templates, often
 * adding the stored auth token. It picks a request id and attaches either the caller's listener or
 * the shared reqListener. Finally it hands the request to reqMgr with an int argument. With the
 * shared listener, lifecycle callbacks become RequestEvent objects posted on the BusNotifyProvider
 * bus, so subscribers match outcomes by request class and the id the method returned.
 */
package com.ixletix.shared.comm;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.ixletix.DIApplication;
import com.ixletix.R;
import com.ixletix.shared.DIPreference;
import com.ixletix.shared.comm.base.CommAPI;
import com.ixletix.shared.provider.BusNotifyProvider;
import com.ixletix.shared.provider.event.RequestEvent;
import com.ixletix.shared.realm.Mindfulnesses;
import com.ixletix.shared.realm.Posts;
import com.ixletix.shared.realm.User;
import com.ixletix.shared.realm.Workout;
import com.ixletix.shared.utilities.Logger;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import zk.android.networking.Request;
import zk.android.networking.RequestError;
import zk.android.networking.RequestManager;
import zk.android.networking.request.HttpRequest;

/**
 * Only one instance exists, reached through getInstance, because the constructor is private.
 */
@SuppressWarnings("unused")
public class CommManager {
    private static final String TAG = CommManager.class.getSimpleName();
    /**
     * Public string constants for server result codes; nothing in this class reads them, so they
     * are kept here for callers that compare codes taken from responses or errors.
     */
    public final static String CODE_EMAIL_IS_USED = "23017";
    public final static String CODE_PHONE_IS_DUPIECATED = "202001";
    public final static String CODE_USER_UNAUTHORIZED = "201000";
    public final static String CODE_PHONE_IS_USED = "206001";
    public final static String CODE_PHONE_NOT_FOUND = "204001";
    public final static String CODE_ERROR = "105002";
    /**
     * Created lazily by showNetworkDialog and reused while the same Context asks again; it is
     * rebuilt for a different Context and cleared once dismissed.
     */
    private Dialog netWorkdialog;
    private Context netWorkdialogContext;
    /**
     * Singleton holder, assigned once inside the synchronized getInstance and never cleared in
     * this class.
     */
    private static CommManager mLogic = null;
    /**
     * Gate checked first by every request method; when false they return -1 and queue nothing. The
     * shown code never changes it from true, so callers should still treat -1 as "not sent".
     */
    private boolean IS_REQUEST = true;
    /**
     * Plain flag exposed through isSms and setSms for callers; no request built here reads it.
     */
    private boolean isSms;
    /**
     * Default listener used whenever a caller passes null. It forwards each request's lifecycle to
     * the bus as a RequestEvent keyed by the request's class and id, so one listener serves every
     * request type.
     */
    private Request.RequestListener reqListener = new Request.RequestListener() {
        public void onStart(Request request) {
            RequestEvent.Event event = RequestEvent.Event.START;
            BusNotifyProvider.getInstance().post(new RequestEvent(request.getClass(), request.getId(), event));
        }

        public void onEnd(Request request) {
            RequestEvent.Event event = RequestEvent.Event.END;
            BusNotifyProvider.getInstance().post(new RequestEvent(request.getClass(), request.getId(), event));
        }

        public void onFail(Request request, RequestError e) {
            RequestEvent.Event event = RequestEvent.Event.ERROR;
            // The plain ERROR event is built up front so the null-error branch below still has an
            // event to post.
            RequestEvent requestEvent = new RequestEvent(request.getClass(), request.getId(), event);
            if (e != null) {
                // Only a TIMEOUT error type becomes a TIMEOUT event; every other type, such as
                // EXCEPTION, stays ERROR.
                event = e.getErrorType() == RequestError.ErrorType.TIMEOUT ? RequestEvent.Event.TIMEOUT : RequestEvent.Event.ERROR;
                requestEvent = new RequestEvent(request.getClass(), request.getId(), event);
                requestEvent.setData(e);
                // The response code is copied onto the event so subscribers can branch on it
                // without unpacking the error object.
                requestEvent.setResponseCode(e.getResponseCode());
            } else {
                // With no error object, a synthetic EXCEPTION error with code "Error" is attached,
                // so subscribers of a failure event always find a RequestError in its data.
                RequestError requestError = new RequestError(RequestError.ErrorType.EXCEPTION);
                requestError.setErrorCode("Error");
                requestEvent.setData(requestError);
            }
            BusNotifyProvider.getInstance().post(requestEvent);
        }

        public void onSuccess(Request request, Object response) {
            RequestEvent.Event event = RequestEvent.Event.SUCCEED;
            RequestEvent requestEvent = new RequestEvent(request.getClass(), request.getId(), event);
            // The response is passed through as-is; its concrete type depends on which request
            // class produced it.
            requestEvent.setData(response);
            BusNotifyProvider.getInstance().post(requestEvent);
        }
    };
    /**
     * Shared by all request methods. The second argument of addRequest is an int whose meaning
     * belongs to RequestManager; methods here pass -2, -1 or 0.
     */
    private final RequestManager reqMgr = new RequestManager();

    /**
     * Synchronized so two threads racing on the first call cannot create two instances, which
     * would register twice on the bus.
     */
    public static synchronized CommManager getInstance() {
        if (null == mLogic) {
            mLogic = new CommManager();
        }
        return mLogic;
    }

    /**
     * Registers the instance on the bus once, at creation.
     */
    private CommManager() {
        BusNotifyProvider.getInstance().register(this);
    }

    /**
     * Unregisters from the bus when the instance is finalized; super.finalize runs first.
     */
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        BusNotifyProvider.getInstance().unregister(this);
    }

    public boolean isSms() {
        return isSms;
    }

    public void setSms(boolean sms) {
        isSms = sms;
    }

    /**
     * Stops everything queued in reqMgr, whichever listener each request carries.
     */
    public void stopAllRequests() {
        reqMgr.stopRequests();
    }

    /**
     * Takes an id returned by one of the request methods. For methods that use the URL hash as the
     * id, the same id can be recomputed from the same URL.
     */
    public void stopRequest(long reqId) {
        reqMgr.removeRequest(reqId);
    }

    /**
     * When connectivity is reported as lost, shows the dialog and returns false. Otherwise it
     * reads connectivity a second time and returns that value, so a change between the two reads
     * is reflected in the result.
     */
    public boolean checkNetWorkState(Context context) {
        if (!DIApplication.getInstance().getNetworkConnectivity()) {
            showNetworkDialog(context);
            return false;
        } else {
            return DIApplication.getInstance().getNetworkConnectivity();
        }
    }

    public boolean isNetWorkConnect() {
        return DIApplication.getInstance().getNetworkConnectivity();
    }


    /**
     * Builds the dialog when none is cached for this context, non-cancelable false so it can be dismissed, and
     * shows it each time. An Activity context that is finishing is skipped because showing a
     * window over a finishing Activity can fail with a window token error. Other context types are
     * shown directly.
     */
    public void showNetworkDialog(Context context) {
        if (netWorkdialog == null || netWorkdialogContext != context) {
            AlertDialog.Builder Builder = new AlertDialog.Builder(context);
            netWorkdialog = Builder.setMessage(context.getString(R.string.Error_2_1)).setIcon(R.mipmap.ic_launcher).setCancelable(true).create();
            netWorkdialogContext = context;
            netWorkdialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (netWorkdialog == dialog) {
                        netWorkdialog = null;
                        netWorkdialogContext = null;
                    }
                }
            });
            if (context instanceof Activity) {
                if (!((Activity) context).isFinishing()) {
                    netWorkdialog.show();
                }
            } else {
                netWorkdialog.show();
            }
        } else {
            if (context instanceof Activity) {
                if (!((Activity) context).isFinishing()) {
                    netWorkdialog.show();
                }
            } else {
                netWorkdialog.show();
            }
        }
    }

    /**
     * Sends the phone number and PIN for login. It returns the request id, or -1 when the
     * IS_REQUEST gate is off.
     */
    public long postLogin(String tel, String pinCode, Request.RequestListener listener) {
        if (!IS_REQUEST) {
            return -1;
        }
        // String.format with no arguments leaves the URL unchanged unless the template contains
        // format specifiers.
        String url = String.format(CommAPI.getLoginURL());
        long reqId = Request.generateRequestId(LoginRequest.class, true);
        LoginRequest request = new LoginRequest(reqId, url, tel, pinCode);
        // A non-null caller listener replaces the bus-posting reqListener entirely, so no
        // RequestEvent is posted for this request.
        if (listener != null) {
            request.setRequestListener(listener);
        } else {
            request.setRequestListener(reqListener);
        }
        reqMgr.addRequest(request, -1);
        return reqId;
    }

    /**
     * Asks the server to resend a PIN for the given phone, using the same gate, id and listener
     * handling as postLogin.
     */
    public long resendPINCode(String tel, String pinCode, Request.RequestListener listener) {
        if (!IS_REQUEST) {
            return -1;
        }
        String url = String.format(CommAPI.getPINCodeURL());
        long reqId = Request.generateRequestId(ResendPinRequest.class, true);
        ResendPinRequest request = new ResendPinRequest(reqId, url, tel, pinCode);
        if (listener != null) {
            request.setRequestListener(listener);
        } else {
            request.setRequestListener(reqListener);
        }
        reqMgr.addRequest(request, -1);
        return reqId;
    }

    /**
     * Sends the phone, PIN and device token for verification; it is queued with 0 rather than the
     * -1 that postLogin uses.
     */
    public long verifyCode(String phone, String pinCode, String deviceToken, Request.RequestListener listener) {
        if (!IS_REQUEST) {
            return -1;
        }
        String url = String.format(CommAPI.getVerifyURL());
        long reqId = Request.generateRequestId(VerifyRequest.class, true);
        VerifyRequest request = new VerifyRequest(reqId, url, phone, pinCode, deviceToken);
        if (listener != null) {
            request.setRequestListener(listener);
        } else {
            request.setRequestListener(reqListener);
        }
        reqMgr.addRequest(request, 0);
        return reqId;
    }

    /**
     * Fetches the current user's profile. The id is the URL's hash, so the same token always
     * yields the same id. Removing that id before adding drops a still-queued identical fetch,
     * which leaves only the newest one pending. The caller can keep using the one id for either
     * call.
     */
    public long getMeInfoRequest(String authToken, Request.RequestListener listener) {
        if (!IS_REQUEST) {
            return -1;
        }
        Logger.d("OkHttpRequest", "Request token..");
        // The auth token is placed in the query string as given.
        String url = String.format(CommAPI.getMeInfoURL() + "?auth_token=%s", authToken);
        long reqId = url.hashCode();
        ProfileRequest request = new ProfileRequest(reqId, url);
        if (listener != null) {
            request.setRequestListener(listener);
        } else {
            request.setRequestListener(reqListener);
        }
        reqMgr.removeRequest(reqId);
        reqMgr.addRequest(request, 0);
        return reqId;
    }

    /**
     * Uses the same ProfileRequest class as the fetch, but the constructor that takes a User body,
     * and a URL without the token.
     */
    public long updateUserProfile(User body, Request.RequestListener listener) {
        if (!IS_REQUEST) {
            return -1;
        }
        String url = CommAPI.getMeInfoURL();
        long reqId = Request.generateRequestId(ProfileRequest.class, false);
        ProfileRequest request = new ProfileRequest(reqId, url, body);
        if (listener != null) {
            request.setRequestListener(listener);
        } else {
            request.setRequestListener(reqListener);
        }
        reqMgr.addRequest(request, -1);
        return reqId;

    }

    /**
     * Sends a device token update with the default or caller listener.
     */
    public long updateDeviceToken(String deviceToken, Request.RequestListener listener) {
        if (!IS_REQUEST) {
            return -1;
        }
        String url = String.format(CommAPI.getUpdateTokenURL());
        long reqId = Request.generateRequestId(UpdateTokenRequest.class, true);
        UpdateTokenRequest request = new UpdateTokenRequest(reqId, url, deviceToken);
        if (listener != null) {
            request.setRequestListener(listener);
        } else {
            request.setRequestListener(reqListener);
        }
        reqMgr.addRequest(request, 0);
        return reqId;
    }


    /**
     * Queues the logout call; the URL comes from CommAPI with no per-user part added here.
     */
    public long logoutURL(Request.RequestListener listener) {
        if (!IS_REQUEST) {
            return -1;
        }
        String url = String.format(CommAPI.getLogoutURL());
        long reqId = Request.generateRequestId(LogoutRequest.class, true);
        LogoutRequest request = new LogoutRequest(reqId, url);
        if (listener != null) {
            request.setRequestListener(listener);
        } else {
            request.setRequestListener(reqListener);
        }
        reqMgr.addRequest(request, 0);
        return reqId;
    }

    /**
     * Uploads one Mindfulnesses record; the generated id makes each upload distinct, so repeated
     * calls queue separate requests.
     */
    public long uploadMindfulnesses(Mindfulnesses mindfulnesses, Request.RequestListener listener) {
        if (!IS_REQUEST) {
            return -1;
        }
        String url = String.format(CommAPI.getMindfulnessesURL());
        long reqId = Request.generateRequestId(MindfulnessesRequest.class, false);
        MindfulnessesRequest request = new MindfulnessesRequest(reqId, url, mindfulnesses);
        if (listener != null) {
            request.setRequestListener(listener);
        } else {
            request.setRequestListener(reqListener);
        }
        reqMgr.addRequest(request, -1);
        return reqId;
    }


    /**
     * Lists mindfulness records with the stored auth token. Paging is appended only when per_page
     * is positive, and pages is passed through unchecked. For example, per_page 20 and pages 2
     * give "...&pages=2&per_page=20", while per_page 0 sends only the token.
     */
    public long getMindfulnesses(int per_page, int pages, Request.RequestListener listener) {
        if (!IS_REQUEST) {
            return -1;
        }
        String url = String.format(CommAPI.getMindfulnessesURL() + "?auth_token=" + DIPreference.getInstance().getUserAuthToken());
        if (per_page > 0 && per_page > 0) {
            url = String.format(CommAPI.getMindfulnessesURL() + "?auth_token=" + DIPreference.getInstance().getUserAuthToken()
                    + "&pages=" + pages + "&per_page=" + per_page);
        }
        long reqId = Request.generateRequestId(MindfulnessesListRequest.class, false);
        MindfulnessesListRequest request = new MindfulnessesListRequest(reqId, url);
        if (listener != null) {
            request.setRequestListener(listener);
        } else {
            request.setRequestListener(reqListener);
        }
        reqMgr.addRequest(request, 0);
        return reqId;
    }

    /**
     * Takes no listener, so results arrive only as bus events from reqListener.
     */
    public long getRosaryStatistics() {
        if (!IS_REQUEST) {
            return -1;
        }
        String url = String.format(CommAPI.getRosaryStatisticsURL() + "?auth_token=" + DIPreference.getInstance().getUserAuthToken());
        long reqId = Request.generateRequestId(RosaryStatisticsRequest.class, true);
        RosaryStatisticsRequest request = new RosaryStatisticsRequest(reqId, url);
        request.setRequestListener(reqListener);
        reqMgr.addRequest(request, 0);
        return reqId;
    }

    /**
     * Like getRosaryStatistics, it always reports through the bus with the stored token.
     */
    public long getRosaryProgress() {
        if (!IS_REQUEST) {
            return -1;
        }
        String url = String.format(CommAPI.getRosaryProgressURL() + "?auth_token=" + DIPreference.getInstance().getUserAuthToken());
        long reqId = Request.generateRequestId(RosaryProgressRequest.class, true);
        RosaryProgressRequest request = new RosaryProgressRequest(reqId, url);
        request.setRequestListener(reqListener);
        reqMgr.addRequest(request, 0);
        return reqId;
    }

    /**
     * Uploads one Workout with a generated id, queued with 0.
     */
    public long uploadWorkout(Workout workout, Request.RequestListener listener) {
        if (!IS_REQUEST) {
            return -1;
        }
        String url = String.format(CommAPI.getWokoutURL());
        long reqId = Request.generateRequestId(WorkoutRequest.class, false);
        WorkoutRequest request = new WorkoutRequest(reqId, url, workout);
        if (listener != null) {
            request.setRequestListener(listener);
        } else {
            request.setRequestListener(reqListener);
        }
        reqMgr.addRequest(request, 0);
        return reqId;
    }

    /**
     * Fetches workouts between two dates, which must be non-null because getTime is called on
     * both. Millisecond times are integer-divided to seconds, so a time of 1700000000999 ms is
     * sent as 1700000000. The range is fixed to page 1 with 96 items.
     */
    public long getWorkouts(Date from, Date to, Request.RequestListener listener) {
        if (!IS_REQUEST) {
            return -1;
        }
        Logger.d("WorkoutListRequest from: " + from + ", to: " + to);
        String url = String.format(CommAPI.getWokoutURL() + "?auth_token=" + DIPreference.getInstance().getUserAuthToken() + "&from=" + (from.getTime() / 1000) + "&to=" + (to.getTime() / 1000) + "&pages=1&per_page=96");
        // The same token and range give the same URL hash and therefore the same id, so the
        // removeRequest below cancels a pending identical query before the new one is queued.
        long reqId = url.hashCode();
        // The from date is also handed to the request object, unlike the paged overload below.
        WorkoutListRequest request = new WorkoutListRequest(reqId, url, from);
        if (listener != null) {
            request.setRequestListener(listener);
        } else {
            request.setRequestListener(reqListener);
        }
        reqMgr.removeRequest(reqId);
        reqMgr.addRequest(request, 0);
        return reqId;
    }

    /**
     * Paged workout list; paging is added only for a positive per_page, as in getMindfulnesses.
     */
    public long getWorkouts(int per_page, int pages, Request.RequestListener listener) {
        if (!IS_REQUEST) {
            return -1;
        }
        String url = String.format(CommAPI.getWokoutURL() + "?auth_token=" + DIPreference.getInstance().getUserAuthToken());
        if (per_page > 0 && per_page > 0) {
            url = String.format(CommAPI.getWokoutURL() + "?auth_token=" + DIPreference.getInstance().getUserAuthToken()
                    + "&pages=" + pages + "&per_page=" + per_page);
        }
        long reqId = Request.generateRequestId(WorkoutListRequest.class, false);
        WorkoutListRequest request = new WorkoutListRequest(reqId, url);
        if (listener != null) {
            request.setRequestListener(listener);
        } else {
            request.setRequestListener(reqListener);
        }
        reqMgr.addRequest(request, 0);
        return reqId;
    }

    /**
     * Checks for a version upgrade. It is the only call queued with -2. The URL hash id plus
     * removeRequest keeps at most one pending check.
     */
    public long upgradeURL(Request.RequestListener listener) {
        if (!IS_REQUEST) {
            return -1;
        }
        String url = String.format(CommAPI.getUpgradeVersionURL());
        long reqId = url.hashCode();
        UpgradeVersionRequest request = new UpgradeVersionRequest(reqId, url);
        if (listener != null) {
            request.setRequestListener(listener);
        } else {
            request.setRequestListener(reqListener);
        }
        reqMgr.removeRequest(reqId);
        reqMgr.addRequest(request, -2);
        return reqId;
    }

    /**
     * Downloads from a URL used exactly as given, not built from CommAPI, into toFile.
     */
    public long downloadFile(String url, File toFile, Request.RequestListener listener) {
        if (!IS_REQUEST) {
            return -1;
        }
        long reqId = Request.generateRequestId(DownloadFileRequest.class, true);
        DownloadFileRequest request = new DownloadFileRequest(reqId, url, toFile);
        if (listener != null) {
            request.setRequestListener(listener);
        } else {
            request.setRequestListener(reqListener);
        }
        reqMgr.addRequest(request, -1);
        return reqId;
    }

    /**
     * Argument order must match the placeholders in the daily reading template: date, then access
     * key, then key id.
     */
    public long getDailyReadings(String date, Request.RequestListener listener) {
        if (!IS_REQUEST) {
            return -1;
        }
        String url = String.format(CommAPI.getDailyReadingURL(), date, CommAPI.getAccessKey(), CommAPI.getKeyId());
        long reqId = Request.generateRequestId(DailyReadingsRequest.class, true);
        DailyReadingsRequest request = new DailyReadingsRequest(reqId, url);
        if (listener != null) {
            request.setRequestListener(listener);
        } else {
            request.setRequestListener(reqListener);
        }
        reqMgr.addRequest(request, 0);
        return reqId;
    }

    /**
     * This template takes a different order, with access key and key id first and the start and
     * end dates last.
     */
    public long getDailyReadings(String todayDate, String endDate, Request.RequestListener listener) {
        if (!IS_REQUEST) {
            return -1;
        }
        String url = String.format(CommAPI.getDailyReadingBetweenURL(), CommAPI.getAccessKey(), CommAPI.getKeyId(), todayDate, endDate);
        long reqId = Request.generateRequestId(DailyReadingsRequest.class, true);
        DailyReadingsRequest request = new DailyReadingsRequest(reqId, url);
        if (listener != null) {
            request.setRequestListener(listener);
        } else {
            request.setRequestListener(reqListener);
        }
        reqMgr.addRequest(request, 0);
        return reqId;
    }

    /**
     * Fetches three news items up to today's date, formatted yyyy-MM-dd in the default locale. For
     * the "pray_with_pope" kind only, the start moves back two months through Calendar.add. That
     * method clamps the day, so a 31st becomes the last day of a shorter target month.
     * reading_date must be non-null because equals is called on it.
     */
    public long getNews(int page, String reading_date, Request.RequestListener listener) {
        if (!IS_REQUEST) {
            return -1;
        }

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        Date date = new Date();
        String todayDate = dateFormat.format(date);
        String finalDate = todayDate;
        if (reading_date.equals("pray_with_pope")) {
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            cal.add(Calendar.MONTH, -2);
            finalDate = dateFormat.format(cal.getTime());
        }
        // Both dates come from the same Date instance, so start and end cannot straddle midnight.
        return getNews(page, reading_date, finalDate, todayDate, 3, listener);
    }

    /**
     * Builds the news URL from eight values in template order: access key, key id, kind, start,
     * end, language, page size and page.
     */
    public long getNews(int page, String reading_date, String startdate, String enddate, int per_page, Request.RequestListener listener) {
        if (!IS_REQUEST) {
            return -1;
        }
        String locale = DIApplication.getInstance().getAppLocaleLanguage();
        // Only "pt" is rewritten, to "pt-pt"; other language codes pass through unchanged. The
        // returned language must be non-null.
        if (locale.equals("pt")) {
            locale = "pt-pt";
        }
        String url = String.format(CommAPI.getNewsURL(), CommAPI.getAccessKey(), CommAPI.getKeyId(), reading_date, startdate, enddate, locale, per_page, page);
        // Logs the raw template, not the formatted URL.
        Logger.e("eeeee getNews url=" + CommAPI.getNewsURL());
        // Identical parameters yield the same id, so the remove-then-add below keeps one pending
        // request per distinct query.
        long reqId = url.hashCode();
        NewsRequest request = new NewsRequest(reqId, url);
        if (listener != null) {
            request.setRequestListener(listener);
        } else {
            request.setRequestListener(reqListener);
        }
        reqMgr.removeRequest(reqId);
        reqMgr.addRequest(request, 0);
        return reqId;
    }

    /**
     * Fetches one news item by id; repeated requests for the same item replace a still-queued one.
     */
    public long getNewsItem(String id, Request.RequestListener listener) {
        if (!IS_REQUEST) {
            return -1;
        }
        String url = String.format(CommAPI.getNewsItemURL(), id, CommAPI.getAccessKey(), CommAPI.getKeyId());
        long reqId = url.hashCode();
        NewsItemRequest request = new NewsItemRequest(reqId, url);
        if (listener != null) {
            request.setRequestListener(listener);
        } else {
            request.setRequestListener(reqListener);
        }
        reqMgr.removeRequest(reqId);
        reqMgr.addRequest(request, 0);
        return reqId;
    }

    /**
     * Lists news the current user prayed for, one page at a time, keyed and deduplicated by URL.
     */
    public long getNewsMePrayed(int pages, Request.RequestListener listener) {
        if (!IS_REQUEST) {
            return -1;
        }
        String url = String.format(CommAPI.getNewsMePrayedURL(), DIPreference.getInstance().getUserAuthToken(), pages);
        long reqId = url.hashCode();
        NewsMeRequest request = new NewsMeRequest(reqId, url);
        if (listener != null) {
            request.setRequestListener(listener);
        } else {
            request.setRequestListener(reqListener);
        }
        reqMgr.removeRequest(reqId);
        reqMgr.addRequest(request, 0);
        return reqId;
    }

    /**
     * Marks a news item as prayed; the generated id means repeated taps queue separate requests
     * rather than replacing each other.
     */
    public long sendNewsPray(String userid, Request.RequestListener listener) {
        if (!IS_REQUEST) {
            return -1;
        }
        String url = String.format(CommAPI.getNewsSendPrayedURL());
        long reqId = Request.generateRequestId(NewsMeRequest.class, false);
        NewsMeRequest request = new NewsMeRequest(reqId, url, userid);
        if (listener != null) {
            request.setRequestListener(listener);
        } else {
            request.setRequestListener(reqListener);
        }
        reqMgr.addRequest(request, -1);
        return reqId;
    }

    /**
     * Fetches the pray count for one news item; pending duplicates for the same id are dropped
     * first.
     */
    public long getNewsPrayCount(String id, Request.RequestListener listener) {
        if (!IS_REQUEST) {
            return -1;
        }
        String url = String.format(CommAPI.getNewsPrayCountURL(), id);
        long reqId = url.hashCode();
        NewsCountRequest request = new NewsCountRequest(reqId, url);
        if (listener != null) {
            request.setRequestListener(listener);
        } else {
            request.setRequestListener(reqListener);
        }
        reqMgr.removeRequest(reqId);
        reqMgr.addRequest(request, 0);
        return reqId;
    }

    /**
     * Lists posts by page with the access key pair, using the same URL-hash dedup as the other
     * reads.
     */
    public long getPosts(int pages, Request.RequestListener listener) {
        if (!IS_REQUEST) {
            return -1;
        }
        String url = String.format(CommAPI.getPostsURL(), CommAPI.getAccessKey(), CommAPI.getKeyId(), pages);
        long reqId = url.hashCode();
        PostsRequest request = new PostsRequest(reqId, url);
        if (listener != null) {
            request.setRequestListener(listener);
        } else {
            request.setRequestListener(reqListener);
        }
        reqMgr.removeRequest(reqId);
        reqMgr.addRequest(request, 0);
        return reqId;
    }

    /**
     * Lists posts the current user prayed for, keyed by token and page.
     */
    public long getPostsMePrayed(int pages, Request.RequestListener listener) {
        if (!IS_REQUEST) {
            return -1;
        }
        String url = String.format(CommAPI.getPostsMePrayedURL(), DIPreference.getInstance().getUserAuthToken(), pages);
        long reqId = url.hashCode();
        PostsMeRequest request = new PostsMeRequest(reqId, url);
        if (listener != null) {
            request.setRequestListener(listener);
        } else {
            request.setRequestListener(reqListener);
        }
        reqMgr.removeRequest(reqId);
        reqMgr.addRequest(request, 0);
        return reqId;
    }

    /**
     * The URL has no per-call part, so every call returns the same id. Unlike the read methods, an
     * earlier queued request is not removed first.
     */
    public long sendPostsPray(String userid, Request.RequestListener listener) {
        if (!IS_REQUEST) {
            return -1;
        }
        String url = String.format(CommAPI.getPostsSendPrayedURL());
        long reqId = url.hashCode();
        PostsMeRequest request = new PostsMeRequest(reqId, url, userid);
        if (listener != null) {
            request.setRequestListener(listener);
        } else {
            request.setRequestListener(reqListener);
        }
        reqMgr.addRequest(request, -1);
        return reqId;
    }

    /**
     * Creates a post from a title and message with a fresh generated id.
     */
    public long createPosts(String title, String message, Request.RequestListener listener) {
        if (!IS_REQUEST) {
            return -1;
        }
        String url = String.format(CommAPI.getPostsCreateURL());
        long reqId = Request.generateRequestId(PostsUpdateRequest.class, true);
        PostsUpdateRequest request = new PostsUpdateRequest(reqId, url, title, message);
        if (listener != null) {
            request.setRequestListener(listener);
        } else {
            request.setRequestListener(reqListener);
        }
        reqMgr.addRequest(request, -1);
        return reqId;
    }

    /**
     * Updates an existing post, which must be non-null because getId is called. The id is the item
     * URL's hash, so it is stable per post, and nothing already queued is removed.
     */
    public long updatePosts(Posts posts, Request.RequestListener listener) {
        if (!IS_REQUEST) {
            return -1;
        }
        String url = String.format(CommAPI.getPostsMeItemURL(), posts.getId());
        long reqId = url.hashCode();
        PostsUpdateRequest request = new PostsUpdateRequest(reqId, url, posts);
        if (listener != null) {
            request.setRequestListener(listener);
        } else {
            request.setRequestListener(reqListener);
        }
        reqMgr.addRequest(request, -1);
        return reqId;
    }

    /**
     * Uses the same item URL template as updatePosts, so a delete and an update of the same post
     * carry the same id. The DELETE request type selects the HTTP verb.
     */
    public long deletePosts(String id, Request.RequestListener listener) {
        if (!IS_REQUEST) {
            return -1;
        }
        String url = String.format(CommAPI.getPostsMeItemURL(), id);
        long reqId = url.hashCode();
        PostsUpdateRequest request = new PostsUpdateRequest(reqId, url, HttpRequest.RequestType.DELETE, id);
        if (listener != null) {
            request.setRequestListener(listener);
        } else {
            request.setRequestListener(reqListener);
        }
        reqMgr.addRequest(request, -1);
        return reqId;
    }

    /**
     * Reports a post by id; the id is freshly generated for each call.
     */
    public long reportPosts(String id, Request.RequestListener listener) {
        if (!IS_REQUEST) {
            return -1;
        }
        String url = String.format(CommAPI.getPostsReportURL(), id);
        long reqId = Request.generateRequestId(PostsReportRequest.class, true);
        PostsReportRequest request = new PostsReportRequest(reqId, url);
        if (listener != null) {
            request.setRequestListener(listener);
        } else {
            request.setRequestListener(reqListener);
        }
        reqMgr.addRequest(request, -1);
        return reqId;
    }

    /**
     * Fetches one post with the access key pair; a pending identical fetch is dropped before
     * queuing.
     */
    public long getPostsItem(String id, Request.RequestListener listener) {
        if (!IS_REQUEST) {
            return -1;
        }
        String url = String.format(CommAPI.getPostsItemURL(), id, CommAPI.getAccessKey(), CommAPI.getKeyId());
        long reqId = url.hashCode();
        PostsItemRequest request = new PostsItemRequest(reqId, url);
        if (listener != null) {
            request.setRequestListener(listener);
        } else {
            request.setRequestListener(reqListener);
        }
        reqMgr.removeRequest(reqId);
        reqMgr.addRequest(request, 0);
        return reqId;
    }

    /**
     * The URL is used without formatting and carries no token here. The URL-hash id is the same on
     * every call.
     */
    public long deleteAccount(Request.RequestListener listener) {
        if (!IS_REQUEST) {
            return -1;
        }
        String url = CommAPI.getDeleteAccountURL();
        long reqId = url.hashCode();
        DeleteAccountRequest request = new DeleteAccountRequest(reqId, url);
        if (listener != null) {
            request.setRequestListener(listener);
        } else {
            request.setRequestListener(reqListener);
        }
        reqMgr.addRequest(request, -1);
        return reqId;
    }

    /**
     * Checks whether an update is required using the access key pair; the id is the same for every
     * call.
     */
    public long forceUpdate(Request.RequestListener listener) {
        if (!IS_REQUEST) {
            return -1;
        }
        String url = String.format(CommAPI.getForceUpdateURL(), CommAPI.getAccessKey(), CommAPI.getKeyId());
        long reqId = url.hashCode();
        ForceUpdateRequest request = new ForceUpdateRequest(reqId, url);
        if (listener != null) {
            request.setRequestListener(listener);
        } else {
            request.setRequestListener(reqListener);
        }
        reqMgr.addRequest(request, 0);
        return reqId;
    }

    /**
     * Sends one app event string. Every call shares the same URL-hash id, and nothing queued is
     * removed first.
     */
    public long addAppEvent(String event, Request.RequestListener listener) {
        if (!IS_REQUEST) {
            return -1;
        }
        String url = String.format(CommAPI.getAppEventsURL());
        long reqId = url.hashCode();
        AppEventsRequest request = new AppEventsRequest(reqId, url, event);
        if (listener != null) {
            request.setRequestListener(listener);
        } else {
            request.setRequestListener(reqListener);
        }
        reqMgr.addRequest(request, 0);
        return reqId;
    }

    /**
     * Sends the event, device id and description together; the id repeats across calls as in
     * addAppEvent.
     */
    public long getUserEndpoint(String event, String deviceId, String desc, Request.RequestListener listener) {
        if (!IS_REQUEST) {
            return -1;
        }
        String url = String.format(CommAPI.getUserEndpointURL());
        long reqId = url.hashCode();
        UserEndpointRequest request = new UserEndpointRequest(reqId, url, event, deviceId, desc);
        if (listener != null) {
            request.setRequestListener(listener);
        } else {
            request.setRequestListener(reqListener);
        }
        reqMgr.addRequest(request, 0);
        return reqId;
    }

    /**
     * Generic success and failure callback type; no method in this class takes or calls it.
     */
    @SuppressWarnings("unused")
    public interface CommCallback<T> {
        public void onSuccess();

        public void onFailure();
    }
}
