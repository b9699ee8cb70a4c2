/*
 * Persists the app's per-user and per-device settings in one Android SharedPreferences file and
 * exposes them through a single shared instance returned by getInstance. Each setter writes one
 * key, and each getter reads it back with a fixed fallback that applies while the key is absent.
 * Login state is derived from the stored auth token, and the two logout methods reset the account
 * keys. logoutData also signs out of Facebook and Google, zeroes FaithManager counters and empties
 * the Realm store. Setters through setBeadCount commit synchronously, while the later ones use
 * apply.
 */
package com.ixletix.shared;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.ixletix.DIApplication;
import com.ixletix.shared.manager.FaithManager;
import com.ixletix.shared.realm.RealmManager;
import com.ixletix.shared.utilities.Config;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;

import java.util.UUID;

/**
 * The private constructor means instances come only from getInstance, so every caller works on the
 * same mPreference handle and sees the same stored values.
 */
public class DIPreference {

    private static final String TAG = "DIPreference";

    /**
     * Name of the preferences file, visible to subclasses and the package. Changing it makes every
     * stored value look absent, so each getter falls back to its default.
     */
    protected static final String PREF_HEADER = "com.ixletix";

    /**
     * These key strings are written to disk as they stand. Renaming one leaves the old value under
     * the former key, and the getter then returns its default instead.
     */
    private static final String PREF_USER_ID = "member_user_id";
    private static final String PREF_USER_TOKEN = "member_user_token";
    private static final String PREF_USER_PASSWORD = "member_user_password";
    private static final String PREF_USER_EMAIL = "member_user_email";
    private static final String PREF_USER_PIN_EMAIL = "member_user_pin_email";
    private static final String PREF_USER_NAME = "member_user_name";
    private static final String PREF_USER_DISPLAY_NAME = "member_user_display_name";
    private static final String PREF_USER_AVATOR_URI = "member_user_avator_uri";
    private static final String PREF_IS_SEE_INTRO = "is_see_intro";
    private static final String PREF_OFFICIALID = "mOfficialId";
    private static final String PREF_PARENT_CONTROL = "mParentContol";
    private static final String PREF_DEVICE_UUID = "device_uuid";
    private static final String PREF_GCM_TOKEN = "mGCMToken";

    private static final String PREF_BEAD_IS_PAIRED = "bead_isPaired";
    private static final String PREF_BEAD_BONDED = "bead_bonded";
    private static final String PREF_BEAD_REMINDER_GOAL_ACHIEVE = "bead_reminder_goal_achieve";
    private static final String PREF_BEAD_REMINDER_STAND_REMIND = "bead_reminder_stand_remind";
    private static final String PREF_BEAD_REMINDER_INCOMING_CALL = "bead_reminder_incoming_call";
    private static final String PREF_BEAD_REMINDER_PERIOD = "bead_reminder_period";
    private static final String PREF_BEAD_ENABLE_NOTIFICATION_CHARACTERISTICS = "bead_enable_nofication_characteristics";
    private static final String PREF_BEAD_SN = "bead_sn";
    private static final String PREF_BEAD_SAVE_PROFILE = "bead_save_profile";
    private static final String PREF_BEAD_MAC_ADDRESS = "bead_mac_address";

    private static final String PREF_NOTIFY_DAILY_REPORT = "notify_daily_report";
    /**
     * These two keys contain a space after "daily". Every read and write goes through the
     * constant, so the stored key keeps that space and must stay as written or saved times are no
     * longer found.
     */
    private static final String PREF_NOTIFY_DAILY_REPORT_TIME = "notify_daily _report_time";
    private static final String PREF_NOTIFY_DAILY_REPORT_ALERT_TIME = "notify_daily _report_alert_time";
    private static final String PREF_NOTIFY_PRAY_REMINDER = "notify_pray_reminder";
    private static final String PREF_NOTIFY_MORNING_PRAY = "notify_morning_pray_time";
    private static final String PREF_NOTIFY_MORNING_PRAY_ALERT_TIME = "notify_morning_pray_alert_time";
    private static final String PREF_NOTIFY_EVERNING_PRAY = "notify_everning_pray_time";
    private static final String PREF_NOTIFY_EVERNING_PRAY_ALERT_TIME = "notify_everning_pray_alert_time";
    private static final String PREF_NOTIFY_GOAL_ACHIEVE = "notify_goal_achieve";

    private static final String PREF_BEAD_GOAL_STEPS = "bead_goal_steps";
    private static final String PREF_BEAD_GOAL_STEP_SEND_DATE = "bead_goal_step_send_date";
    private static final String PREF_BEAD_GOAL_KCAL_CALORIES = "bead_goal_kcal_calories";
    private static final String PREF_BEAD_GOAL_KCAL_SEND_DATE = "bead_goal_kcal_send_date";
    private static final String PREF_BEAD_GOAL_DISTANCE = "bead_goal_distance";
    private static final String PREF_BEAD_GOAL_DISTANCE_SEND_DATE = "bead_goal_distance_send_date";

    private static final String PREF_BEAD_COUNT = "bead_count";
    private static final String PREF_BEAD_TYPE = "bead_type";

    private static final String PREF_EULA_HAS_AGREED = "eula_has_agreed";
    private static final String PREF_FIRST_OPEN_APP = "app_first_open_app";
    private static final String PREF_FIRST_SHOW_GUIDE_TURN_BEADS = "app_show_first_guide_turn_beads";
    private static final String PREF_FIRST_SHOW_GUIDE_CROSS = "app_show_first_guide_cross";
    private static final String PREF_FIRST_SHOW_GUIDE_SHAKE = "app_show_first_guide_shake";
    private static final String PREF_FIRST_SHOW_GUIDE_CROSS_PRAY = "app_show_first_guide_cross_praying";

    public static final String PROPERTY_REG_ID = "property_reg_id";
    public static final String PROPERTY_APP_VERSION = "property_app_version";

    /**
     * Lazily created single instance, guarded by the class-level lock in getInstance.
     */
    private static DIPreference prefMgr;

    private String mAccount = "guest";
    /**
     * Held only in memory and never written to preferences. After a process restart it stays null
     * until setGoogleSignInClient is called again, and until then logoutData skips the Google
     * revoke.
     */
    private GoogleSignInClient googleSignInClient;


    protected Context mContext;
    /**
     * The one handle used by every getter and setter. The framework keeps an in-memory copy, so a
     * read after a write in this process returns the new value.
     */
    protected SharedPreferences mPreference;

    /**
     * Opens the file with MODE_MULTI_PROCESS. If DIApplication.getAppContext() returns null,
     * getSharedPreferences throws NullPointerException before prefMgr is assigned, so the next
     * getInstance call tries again.
     */
    private DIPreference() {
        mContext = DIApplication.getAppContext();
        mPreference = mContext.getSharedPreferences(PREF_HEADER, Context.MODE_MULTI_PROCESS);
    }

    /**
     * Synchronized on the class so two threads hitting the first use cannot both see null and
     * build two instances. Later calls still take the lock but just return the cached object.
     */
    public static synchronized DIPreference getInstance() {
        if (prefMgr == null) {
            prefMgr = new DIPreference();
        }
        return prefMgr;

    }

    /**
     * putString with null removes the key. Afterwards getUserAuthToken returns null and isLogin is
     * false, while getUserId, getUserEmail and getUserPassword fall back to "". Each of the four
     * writes is its own synchronous commit.
     */
    public void logoutClear() {
        setUserAuthToken(null);
        setUserEmail(null);
        setUserId(null);
        setUserPassword(null);
    }

    /**
     * Logged in means a stored token that is neither absent nor empty. That way logoutClear (key
     * removed, so null) and logoutData (key set to "") both yield false. The token is read twice,
     * once per check.
     */
    public boolean isLogin() {
        boolean isLogin = (getUserAuthToken() != null && (!getUserAuthToken().isEmpty()));
        return isLogin;
    }

    /**
     * Steps run in this order: provider sign-outs, then token, id and email in one commit, then
     * the FaithManager counters, then the Realm store. Password, display name, avatar, PIN email
     * and device settings are left as they are.
     */
    public void logoutData() {

        // Facebook logout runs only while Profile.getCurrentProfile reports a current profile.
        if (Profile.getCurrentProfile()!= null) {//login FB
            Log.e("Login", "logout FB");
            LoginManager.getInstance().logOut();
        }

        // revokeAccess returns a task that is not awaited. The field is nulled at once, so a
        // second logoutData call does not revoke again.
        if (googleSignInClient != null) {//login Google
            Log.e("Login", "logout Google");
            googleSignInClient.revokeAccess();
            googleSignInClient = null;
        }


        // Unlike logoutClear, these keys are set to "" rather than removed. getUserAuthToken then
        // returns "" instead of null, which isLogin still treats as logged out. A single editor
        // makes the three writes one commit.
        mPreference.edit()
                .putString(PREF_USER_TOKEN,"")
                .putString(PREF_USER_ID,"")
                .putString(PREF_USER_EMAIL,"").commit();

        // Prayer counts and prayed time are reset to zero on FaithManager's shared instance before
        // the database is emptied.
        FaithManager.shared().setRosariesPrayed(0);
        FaithManager.shared().setCompleteRosaries(0);
        FaithManager.shared().setPrayedTime(0L);

        // clear all of data in db
        RealmManager.getInstance().deleteAll();

    }

    /**
     * Only the client passed here in the current process is revoked by logoutData; it is never
     * restored from storage.
     */
    public void setGoogleSignInClient(GoogleSignInClient signInClient) {
        this.googleSignInClient = signInClient;
    }

    /**
     * commit writes to disk before returning, and its boolean result is ignored. Passing null
     * removes the key, so getUserId then yields "".
     */
    public void setUserId(String userId) {
        mPreference.edit().putString(PREF_USER_ID, userId).commit();
    }

    public String getUserId() {
        return mPreference.getString(PREF_USER_ID, "");
    }

    public void setUserAuthToken(String token) {
        mPreference.edit().putString(PREF_USER_TOKEN, token).commit();
    }

    /**
     * Default is null, not "", so direct callers must handle null. isLogin covers both null and
     * empty.
     */
    public String getUserAuthToken() {
        return mPreference.getString(PREF_USER_TOKEN, null);
    }


    public void setUserPassword(String password) {
        mPreference.edit().putString(PREF_USER_PASSWORD, password).commit();
    }

    public String getUserPassword() {
        return mPreference.getString(PREF_USER_PASSWORD, "");
    }

    public void setUserEmail(String email) {
        mPreference.edit().putString(PREF_USER_EMAIL, email).commit();
    }

    public String getUserEmail() {
        return mPreference.getString(PREF_USER_EMAIL, "");
    }


    public void setUserPINEmail(String email) {
        mPreference.edit().putString(PREF_USER_PIN_EMAIL, email).commit();
    }

    public String getUserPINEmail() {
        return mPreference.getString(PREF_USER_PIN_EMAIL, "");
    }


    public void setUserName(String name) {
        mPreference.edit().putString(PREF_USER_NAME, name).commit();
    }

    public String getUserName() {
        return mPreference.getString(PREF_USER_NAME, "");
    }


    public void setDisplayName(String name) {
        mPreference.edit().putString(PREF_USER_DISPLAY_NAME, name).commit();
    }

    /**
     * Display name and avatar URI default to null, which separates a value that was never stored
     * from an empty string.
     */
    public String getDisplayName() {
        return mPreference.getString(PREF_USER_DISPLAY_NAME, null);
    }


    public String getUserAvatorUri() {
        return mPreference.getString(PREF_USER_AVATOR_URI, null);
    }

    public void setUserAvatorUri(String uri) {
        mPreference.edit().putString(PREF_USER_AVATOR_URI, uri).commit();
    }


    /**
     * Intro flag reads false on a fresh install until set.
     */
    public void setSeeIntro(boolean hasSee) {
        mPreference.edit().putBoolean(PREF_IS_SEE_INTRO, hasSee).commit();
    }

    public boolean isSeeIntro() {
        return mPreference.getBoolean(PREF_IS_SEE_INTRO, false);
    }

    public void setOfficialId(String id) {
        mPreference.edit().putString(PREF_OFFICIALID, id).commit();
    }

    public String getOfficialId() {
        return mPreference.getString(PREF_OFFICIALID, "");
    }


    public void setParentControl(boolean isParent) {
        mPreference.edit().putBoolean(PREF_PARENT_CONTROL, isParent).commit();
    }

    public boolean isParentControl() {
        return mPreference.getBoolean(PREF_PARENT_CONTROL, false);
    }

    public void setUUId(String uuid) {
        mPreference.edit().putString(PREF_DEVICE_UUID, uuid).commit();
    }

    public String getUUId() {
        return mPreference.getString(PREF_DEVICE_UUID, "");
    }


    public void setGcmToken(String token) {
        mPreference.edit().putString(PREF_GCM_TOKEN, token).commit();
    }

    public String getGcmToken() {
        return mPreference.getString(PREF_GCM_TOKEN, "");
    }


    /**
     * Paired flag, bonded flag and MAC address are separate keys written by separate calls.
     * Setting one does not change the others.
     */
    public void setBeadDeviceIsPaired(boolean paired) {
        mPreference.edit().putBoolean(PREF_BEAD_IS_PAIRED, paired).commit();
    }

    public boolean isBeadDevicePaired() {
        return mPreference.getBoolean(PREF_BEAD_IS_PAIRED, false);
    }


    public void setOSBeadBonded(boolean bonded) {
        mPreference.edit().putBoolean(PREF_BEAD_BONDED, bonded).commit();
    }

    public boolean isOsBeadBonded() {
        return mPreference.getBoolean(PREF_BEAD_BONDED, false);
    }


    public String getPairedBeadMacAddress() {
        return mPreference.getString(PREF_BEAD_MAC_ADDRESS, "");
    }

    public void setPairedBeadMacAddress(String address) {
        mPreference.edit().putString(PREF_BEAD_MAC_ADDRESS, address).commit();
    }


    /**
     * The goal, stand and incoming-call reminders and the save-profile flag all default to true,
     * so a fresh install reports them enabled until explicitly turned off.
     */
    public boolean isBeadRemindGoalAchieve() {
        return mPreference.getBoolean(PREF_BEAD_REMINDER_GOAL_ACHIEVE, true);
    }

    public void setBeadRemindGoalAchieve(boolean enable) {
        mPreference.edit().putBoolean(PREF_BEAD_REMINDER_GOAL_ACHIEVE, enable).commit();
    }


    public boolean isBeadRemindStandReminder() {
        return mPreference.getBoolean(PREF_BEAD_REMINDER_STAND_REMIND, true);
    }

    public void setBeadRemindStandReminder(boolean enable) {
        mPreference.edit().putBoolean(PREF_BEAD_REMINDER_STAND_REMIND, enable).commit();
    }


    public boolean isBeadRemindIncomingCall() {
        return mPreference.getBoolean(PREF_BEAD_REMINDER_INCOMING_CALL, true);
    }

    public void setBeadRemindIncomingCall(boolean enable) {
        mPreference.edit().putBoolean(PREF_BEAD_REMINDER_INCOMING_CALL, enable).commit();
    }


    public boolean isBeadSaveProfile() {
        return mPreference.getBoolean(PREF_BEAD_SAVE_PROFILE, true);
    }

    public void setBeadSaveProfile(boolean save) {
        mPreference.edit().putBoolean(PREF_BEAD_SAVE_PROFILE, save).commit();
    }


    /**
     * Unlike the reminder switches, this flag defaults to false.
     */
    public boolean isBeadEnableNorification() {
        return mPreference.getBoolean(PREF_BEAD_ENABLE_NOTIFICATION_CHARACTERISTICS, false);
    }

    public void setBeadEnableNorification(boolean enable) {
        mPreference.edit().putBoolean(PREF_BEAD_ENABLE_NOTIFICATION_CHARACTERISTICS, enable).commit();
    }


    /**
     * Fallback is the literal "Not support SN", so an unset serial reads as that text rather than
     * empty. A check against "" will not detect the unset case.
     */
    public String getBeadSN() {
        return mPreference.getString(PREF_BEAD_SN, "Not support SN");
    }

    public void setBeadSN(String sn) {
        mPreference.edit().putString(PREF_BEAD_SN, sn).commit();
    }

    /**
     * Returns 60 when never set. The setter stores any int as given, with no range check.
     */
    public int getBeadRemindPeriod() {
        return mPreference.getInt(PREF_BEAD_REMINDER_PERIOD, 60);
    }

    public void setBeadRemindPeriod(int period) {
        mPreference.edit().putInt(PREF_BEAD_REMINDER_PERIOD, period).commit();
    }


    public boolean isNotifyDailyReopry() {
        return mPreference.getBoolean(PREF_NOTIFY_DAILY_REPORT, false);
    }

    public void setNotifyDailyReopry(boolean has) {
        mPreference.edit().putBoolean(PREF_NOTIFY_DAILY_REPORT, has).commit();
    }

    /**
     * The daily-report, morning and evening times are strings that default to Config constants.
     * Their matching alert times are separate long keys.
     */
    public String getNotifyDailyReopryTime() {
        return mPreference.getString(PREF_NOTIFY_DAILY_REPORT_TIME, Config.NOTIFICATION_DAILY_REPORT_TIME_DEFAULT);
    }

    public void setNotifyDailyReopryTime(String time) {
        mPreference.edit().putString(PREF_NOTIFY_DAILY_REPORT_TIME, time).commit();
    }

    public boolean isNotifyGoalAchieve() {
        return mPreference.getBoolean(PREF_NOTIFY_GOAL_ACHIEVE, true);
    }

    public void setNotifyGoalAchieve(boolean enable) {
        mPreference.edit().putBoolean(PREF_NOTIFY_GOAL_ACHIEVE, enable).commit();
    }

    public boolean isNotifyPrayReminder() {
        return mPreference.getBoolean(PREF_NOTIFY_PRAY_REMINDER, true);
    }

    public void setNotifyPrayReminder(boolean enable) {
        mPreference.edit().putBoolean(PREF_NOTIFY_PRAY_REMINDER, enable).commit();
    }

    public String getNotifyMorningTime() {
        return mPreference.getString(PREF_NOTIFY_MORNING_PRAY, Config.NOTIFICATION_MORNING_PRAY_DEFAULT);
    }

    public void setNotifyMorningTime(String time) {
        mPreference.edit().putString(PREF_NOTIFY_MORNING_PRAY, time).commit();
    }

    public String getNotifyEveningTime() {
        return mPreference.getString(PREF_NOTIFY_EVERNING_PRAY, Config.NOTIFICATION_EVERNING_PRAY_DEFAULT);
    }

    public void setNotifyEveningTime(String time) {
        mPreference.edit().putString(PREF_NOTIFY_EVERNING_PRAY, time).commit();
    }

    /**
     * Alert times default to 0, so 0 means no alert time has been stored yet.
     */
    public long getNotifyEveningAlertTime() {
        return mPreference.getLong(PREF_NOTIFY_EVERNING_PRAY_ALERT_TIME, 0);
    }

    public void setNotifyEveningAlertTime(long time) {
        mPreference.edit().putLong(PREF_NOTIFY_EVERNING_PRAY_ALERT_TIME, time).commit();
    }

    public long getNotifyDailyReportAlertTime() {
        return mPreference.getLong(PREF_NOTIFY_DAILY_REPORT_ALERT_TIME, 0);
    }

    public void setNotifyDailyReportAlertTime(long time) {
        mPreference.edit().putLong(PREF_NOTIFY_DAILY_REPORT_ALERT_TIME, time).commit();
    }

    public long getNotifyMorningAlertTime() {
        return mPreference.getLong(PREF_NOTIFY_MORNING_PRAY_ALERT_TIME, 0);
    }

    public void setNotifyMorningAlertTime(long time) {
        mPreference.edit().putLong(PREF_NOTIFY_MORNING_PRAY_ALERT_TIME, time).commit();
    }

    /**
     * Goal values default to Config constants and accept any int, including zero or negative.
     */
    public int getBeadGoalStep() {
        return mPreference.getInt(PREF_BEAD_GOAL_STEPS, Config.GOAL_STEPS_DEFAULT);
    }

    public void setBeadGoalStep(int step) {
        mPreference.edit().putInt(PREF_BEAD_GOAL_STEPS, step).commit();
    }

    public int getBeadGoalKcalCalories() {
        return mPreference.getInt(PREF_BEAD_GOAL_KCAL_CALORIES, Config.GOAL_KCALS_DEFAULT);
    }

    public void setBeadGoalKcalCalories(int calories) {
        mPreference.edit().putInt(PREF_BEAD_GOAL_KCAL_CALORIES, calories).commit();
    }

    public int getBeadGoalDistance() {
        return mPreference.getInt(PREF_BEAD_GOAL_DISTANCE, Config.GOAL_DISTANCE_DEFAULT);
    }

    public void setBeadGoalDistance(int distance) {
        mPreference.edit().putInt(PREF_BEAD_GOAL_DISTANCE, distance).commit();
    }

    /**
     * Send dates default to "", which is what a never-written date reads as.
     */
    public String getBeadGoalStepSendDate() {
        return mPreference.getString(PREF_BEAD_GOAL_STEP_SEND_DATE, "");
    }

    public void setBeadGoalStepSendDate(String date) {
        mPreference.edit().putString(PREF_BEAD_GOAL_STEP_SEND_DATE, date).commit();
    }

    public String getBeadGoalKcalSendDate() {
        return mPreference.getString(PREF_BEAD_GOAL_KCAL_SEND_DATE, "");
    }

    public void setBeadGoalKcalSendDate(String date) {
        mPreference.edit().putString(PREF_BEAD_GOAL_KCAL_SEND_DATE, date).commit();
    }

    public String getBeadGoalDistanceSendDate() {
        return mPreference.getString(PREF_BEAD_GOAL_DISTANCE_SEND_DATE, "");
    }

    public void setBeadGoalDistanceSendDate(String date) {
        mPreference.edit().putString(PREF_BEAD_GOAL_DISTANCE_SEND_DATE, date).commit();
    }

    /**
     * Separate from getUUId and its device_uuid key. Reads "tag.uuid", generates a random UUID
     * when it is missing or empty, and writes it back on every call. Example: the first call on a
     * fresh install stores a new 36-character UUID; the second finds it non-empty and rewrites the
     * same value. Clearing app data produces a new one.
     */
    public String getUUID() {
        String uuid = mPreference.getString("tag.uuid", "");
        if (uuid.isEmpty()) {
            uuid = UUID.randomUUID().toString();
        }

        mPreference.edit().putString("tag.uuid", uuid).commit();
        return uuid;
    }

    /**
     * Each guide flag defaults to false, so on a fresh install every guide reads as not yet shown.
     */
    public void setFirstShowGuideCross(boolean isGuide) {
        mPreference.edit().putBoolean(PREF_FIRST_SHOW_GUIDE_CROSS, isGuide).commit();
    }

    public boolean isFirstShowGuideCross() {
        return mPreference.getBoolean(PREF_FIRST_SHOW_GUIDE_CROSS, false);
    }

    public void setFirstShowGuideCrossPray(boolean isGuide) {
        mPreference.edit().putBoolean(PREF_FIRST_SHOW_GUIDE_CROSS_PRAY, isGuide).commit();
    }

    public boolean isFirstShowGuideCrossPray() {
        return mPreference.getBoolean(PREF_FIRST_SHOW_GUIDE_CROSS_PRAY, false);
    }

    public void setFirstShowGuideTurnBeads(boolean isGuide) {
        mPreference.edit().putBoolean(PREF_FIRST_SHOW_GUIDE_TURN_BEADS, isGuide).commit();
    }

    public boolean isFirstShowGuideTurnBeads() {
        return mPreference.getBoolean(PREF_FIRST_SHOW_GUIDE_TURN_BEADS, false);
    }

    public void setFirstShowGuideShake(boolean isGuide) {
        mPreference.edit().putBoolean(PREF_FIRST_SHOW_GUIDE_SHAKE, isGuide).commit();
    }

    public boolean isFirstShowGuideShake() {
        return mPreference.getBoolean(PREF_FIRST_SHOW_GUIDE_SHAKE, false);
    }

    /**
     * Stored value is read back by isFirstOpenApp, which defaults to true. It stays true until
     * false is written here.
     */
    public void setFirstOpenApp(boolean isFirst) {
        mPreference.edit().putBoolean(PREF_FIRST_OPEN_APP, isFirst).commit();
    }

    public void setEulaUserHasAgreed(boolean hasAgreed) {
        mPreference.edit().putBoolean(PREF_EULA_HAS_AGREED, hasAgreed).commit();
    }

    /**
     * Defaults to false, so agreement must be stored explicitly before this returns true.
     */
    public boolean isEulaUserHasAgreed() {
        return mPreference.getBoolean(PREF_EULA_HAS_AGREED, false);
    }

    public boolean isFirstOpenApp() {
        return mPreference.getBoolean(PREF_FIRST_OPEN_APP, true);
    }

    public void setBeadType(int type) {
        mPreference.edit().putInt(PREF_BEAD_TYPE, type).commit();
    }

    /**
     * Returns type 1 when nothing is stored; any int passed to setBeadType is kept as given.
     */
    public int getBeadType() {
        return mPreference.getInt(PREF_BEAD_TYPE, 1);
    }

    public void setBeadCount(int bead) {
        mPreference.edit().putInt(PREF_BEAD_COUNT, bead).commit();
    }

    /**
     * Returns 10 when never set.
     */
    public int getBeadCount() {
        return mPreference.getInt(PREF_BEAD_COUNT, 10);
    }

    /**
     * From here, setters use apply. It updates the in-memory copy at once and writes to disk in
     * the background, so a getter in this process sees the value immediately, but a process kill
     * right after may lose it. The three goal-notification switches default to true.
     */
    public void setNotifyBeadStepGoal(boolean enable) {
        mPreference.edit().putBoolean("notify_bead_step_goal", enable).apply();
    }

    public boolean isNotifyBeadStepGoal() {
        return mPreference.getBoolean("notify_bead_step_goal", true);
    }

    public void setNotifyBeadKcalGoal(boolean enable) {
        mPreference.edit().putBoolean("notify_bead_kcal_goal", enable).apply();
    }

    public boolean isNotifyBeadKcalGoal() {
        return mPreference.getBoolean("notify_bead_kcal_goal", true);
    }

    public void setNotifyBeadDistanceGoal(boolean enable) {
        mPreference.edit().putBoolean("notify_bead_distance_goal", enable).apply();
    }

    public boolean isNotifyBeadDistanceGoal() {
        return mPreference.getBoolean("notify_bead_distance_goal", true);
    }

    /**
     * Stored under the literal key "app_language". getAppLanguage returns "" when no language was
     * ever set.
     */
    public void setAppLanguage(String languageCode) {
        mPreference.edit().putString("app_language", languageCode).apply();
    }

    /**
     * Defaults to false when the flag was never stored.
     */
    public boolean isSouthAmericanUser() {
        return mPreference.getBoolean("south_american_user", false);
    }

    public void setSouthAmericanUser(boolean isSouthAmerican) {
        mPreference.edit().putBoolean("south_american_user", isSouthAmerican).apply();
    }

    public String getAppLanguage() {
        return mPreference.getString("app_language", "");
    }

    /**
     * Plain int store under "first_time_every_month", defaulting to 0 when unset. Any value passed
     * is kept without checks.
     */
    public void setFirstTimeEveryMonth(int m) {
        mPreference.edit().putInt("first_time_every_month", m).apply();
    }

    public int getFirstTimeEveryMonth() {
        return mPreference.getInt("first_time_every_month", 0);
    }
}
