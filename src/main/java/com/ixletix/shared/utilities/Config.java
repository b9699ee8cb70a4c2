/*
 * Collects the app's shared constants in one class: server schemes and hosts, a logging switch,
 * broadcast action names, request codes, Bluetooth UUIDs, timing intervals, goal and profile
 * ranges with their defaults, feature switches and notification defaults. Nothing here keeps state
 * or runs logic; other classes read the fields directly. Most fields are primitive or String
 * compile-time constants, which Java copies into every class that reads them, so changing one
 * means rebuilding those classes. databaseVersion is a boxed Integer and LOGCAT_COMMAND_CLEAR an
 * array, so those two are read at run time instead.
 */
package com.ixletix.shared.utilities;

public class Config {
     // server config
     public static final String HTTP_STAGING = "https";
     public static final String HTTP_PRODUCTION = "https";
     /**
      * These are bare host names with no scheme or path; the scheme is kept apart in HTTP_STAGING
      * and HTTP_PRODUCTION, which are both "https".
      */
     public static final String AUTH_STAGING_HOST = "api-staging.example";

     public static final String AUTH_PRODUCTION_HOST = "api.example";
     public static final String AUTH_AWS_HOST = "api-aws.example";
     public static final String AUTH_AZURE_HOST = "api-azure.example";

     /**
      * Because this is a static final boolean, a guard such as if (SHOW_LOG) is settled at compile
      * time, and turning it off lets the compiler drop the guarded code.
      */
     public static final boolean SHOW_LOG = true;

     // Debug tag
     public final static String BASE_TAG = "com.ixletix";

     // Tab Enum
     public enum StatisticsTab {
          /**
           * Ordinals follow declaration order (day is 0, year is 3) and name() returns the
           * lowercase text, so reordering or renaming the constants changes both.
           */
          day,
          week,
          month,
          year
     }

     public enum StatisticsPrayType {
          /**
           * The same ordinal and name() rule as StatisticsTab applies: pray is 0 and meditation is
           * 1.
           */
          pray,
          meditation
     }

     // database
     public final static Integer databaseVersion = 1;
     /**
      * The command is in argument-array form with one word per element, the form that
      * Runtime.exec(String[]) and ProcessBuilder take; logcat -c clears the log buffer.
      */
     public static final String[] LOGCAT_COMMAND_CLEAR = { "logcat", "-c" };

     // broadcast
     public static final String BROADCAST_CALL_INCOMING = "com.clicktoprayerosarycall.incoming";
     /**
      * A receiver matches only the exact action string, so the sender and the filter must use the
      * same constant, and no two actions may share a value.
      */
     public static final String BROADCAST_ROSARIES = "com.ixletix.pray.rosaries";
     public static final String BROADCAST_CONNECTING = "com.ixletix.connecting";
     public static final String BROADCAST_FOREGROUNDED = "com.ixletix.foregrounded";
     public static final String BROADCAST_BACKGROUND = "com.ixletix.background";
     public static final String BROADCAST_CONNECTED = "com.ixletix.pairing.connected";
     public static final String BROADCAST_DISCONNECTED = "com.ixletix.pairing.disconnected";
     public static final String BROADCAST_CONNECTION_LOST = "com.ixletix.connection.lost";
     public static final String BROADCAST_PAIRING_DEVICE_FOUND = "com.ixletix.pairing.device.found";
     public static final String BROADCAST_PAIRING_DEVICE_NOT_FOUND = "com.ixletix.pairing.device.not.found";
     public static final String BROADCAST_PAIRING_SUCCEED = "com.ixletix.pairing.succeed";
     public static final String BROADCAST_PAIRING_FAILED = "com.ixletix.pairing.failed";
     public static final String BROADCAST_SEND_BOND_SUCCESS = "com.ixletix.pairing.send.onSuccess";
     public static final String BROADCAST_SEND_UN_BOND_SUCCESS = "com.ixletix.un.pairing.send.onSuccess";
     public static final String BROADCAST_REFRESH_USER_INFO = "com.ixletix.user.info.refresh";
     public static final String BROADCAST_SEND_BOND_FAILURE = "com.ixletix.pairing.send.fail";
     public static final String BROADCAST_LOGOUT = "com.ixletix.rosa.logout";
     public static final String BROADCAST_GET_DEVICE_INFO = "com.ixletix.get.device.info";
     public static final String BROADCAST_PRAY_READ_NEXT = "com.ixletix.pray.read.next";

     public static final String BROADCAST_BLE_LOG_UPDATE = "com.ixletix.ble.log.update";
     public static final String BROADCAST_BLE_NOTIFICATION_END = "com.ixletix.ble.notification.end";
     public static final String BROADCAST_BLE_NOTIFICATION_SHAKE = "com.ixletix.ble.notification.shake";
     public static final String BROADCAST_GUIDE_TURN_CLOSE = "com.ixletix.guide.turn.close";
     public static final String BROADCAST_SETTING_PAIRING_OPTION = "com.ixletix.setting_pairing_options";
     public static final String BROADCAST_PRAY_CLOSE = "com.ixletix.pray.close";
     public static final String BROADCAST_PRAY_CLOSE_CANCEL = "com.ixletix.pray.close.cancel";
     public static final String BROADCAST_PRAY_OVERVIEW = "com.ixletix.pray.overview";
     public static final String BROADCAST_PRAY_FINISH = "com.ixletix.pray.finish";
     public static final String BROADCAST_PRAY_FINISH_RESTART = "com.ixletix.pray.finish.restart";

     public static final String BROADCAST_GET_REALTIME_WALK = "com.ixletix.get.realtime.walk";
     public static final String BROADCAST_BEAD_RUNTIME_WALK = "com.ixletix.beads.runtime.work";

     public static final String BROADCAST_GET_REALTIME_BEADS = "com.ixletix.get.realtime.beads";
     public static final String BROADCAST_BEAD_RUNTIME_BEADS = "com.ixletix.beads.runtime.beads";

     public static final String BROADCAST_BEAD_BATTERY_STATUS_CHANGE = "com.ixletix.beads.battery.change";

     public static final String BROADCAST_BLE_ENABLE_NOTIFICATION = "com.ixletix.ble.enable.notification";
     public static final String BROADCAST_MINDFULNESSES = "com.ixletix.beads.mindfulnesses";
     public static final String BROADCAST_SAVE_POSTS = "com.ixletix.beads.save.posts";

     public static final String BROADCAST_BLE_NOTIFICATION_CROSS = "com.ixletix.ble.notification.cross";
     public static final String BROADCAST_SYNC_HEALTH_TIMEOUT = "com.ixletix.ble.sync.health.timeout";

     public static final String BROADCAST_SAVE_WORKOUT = "com.ixletix.beads.save.workout";
     public static final String BROADCAST_SAVE_WORKOUT_DAY_LIST = "com.ixletix.beads.save.workout.day.list";
     public static final String BROADCAST_SAVE_DAILY_READING = "com.ixletix.beads.save.daily.readings";
     public static final String BROADCAST_SAVE_NEWS = "com.ixletix.beads.save.daily.news";
     public static final String BROADCAST_SAVE_NEWS_ME_PRAYED = "com.ixletix.beads.save.daily.news.me.prayed";
     public static final String BROADCAST_SYNC_HEALTH_COMPLETE = "com.ixletix.sync.health.compete";

     public static final String BROADCAST_SYNC_HEALTH_FAIL = "com.ixletix.sync.health.fail";

    // ACTIVITY RESULT CODE
    public static final int ATIVITY_RESULT_CODE_SCAN = 99;

    //Remote Notification
    public static final int REMOTE_NOTIFICATION_REQUEST_CODE = 111;
    public static final int REMOTE_NOTIFICATION_ID = 995;

    //Bluetooth
    public static final String SERVICE_ID = "00000b10-0000-1000-8000-00805f9b34fb";
    /**
     * Along with SERVICE_ID above, these use the 128-bit Bluetooth base UUID form
     * 0000xxxx-0000-1000-8000-00805f9b34fb and differ only in the short part; a GATT lookup by
     * UUID finds nothing unless the value matches what the peer device exposes.
     */
    public static final String WRITE_CHARACTERISTIC_ID = "00000b16-0000-1000-8000-00805f9b34fb";
    public static final String READ_CHARACTERISTIC_ID = "00000b17-0000-1000-8000-00805f9b34fb";
    public static final String SYNC_WRITE_CHARACTERISTIC_ID = "00000b11-0000-1000-8000-00805f9b34fb";
    public static final String SYNC_READ_CHARACTERISTIC_ID = "00000b12-0000-1000-8000-00805f9b34fb";
    public static final String PREFIX_SPEAKER_DEVICE = "CSR";
    public static final int BLE_SCAN_BY_CODE_TIMEOUT = 10000;
    public static final String BIND_CONFIG_UUID ="00002902-0000-1000-8000-00805f9b34fb";
    public static final int CONNETING_TIMEOUT = 15000;
    /**
     * The value is built as minutes × seconds × milliseconds: 5 × 60 × 1000 = 300000 ms, which is
     * five minutes.
     */
    public static final int DISCONNECTED_TIMEOUT = 5 * 60 * 1000;

    //Health Statistics
    public static final int HEALTHY_STATISTICS_STEPS = 101;
    public static final int HEALTHY_STATISTICS_CALORIE = 102;
    public static final int HEALTHY_STATISTICS_SLEEP = 103;
    public static final int HEALTHY_STATISTICS_DISTANCE = 104;
    public static final int STATISTICS_PRAY = 105;
    public static final int STATISTICS_MEDITATION = 105;
    /**
     * Each goal has a minimum, a maximum, a step and a default further below. A default must stay
     * inside its range and on its step grid: the steps default of 10000 lies within 100..10000000
     * and equals 100 × 100.
     */
    public static final int GOAL_STEPS_MIN = 100;
    public static final int GOAL_STEPS_MAX = 10000000;
    /**
     * The kcal default of 360 equals 36 × 10, and it lies within 10..10000 on the step of 10.
     */
    public static final int GOAL_KCALS_MIN = 10;
    public static final int GOAL_KCALS_MAX = 10000;
    /**
     * The distance default of 8000 equals 80 × 100, and it lies within 100..10000000 on the step
     * of 100.
     */
    public static final int GOAL_DISTANCE_MIN = 100;
    public static final int GOAL_DISTANCE_MAX = 10000000;

    /**
     * These are plain text keys compared as strings; "pray" happens to equal
     * StatisticsPrayType.pray.name().
     */
    public static final String MINDFULNESSES_PRAY = "pray";
    public static final String MINDFULNESSES_DAILY_READING = "daily_reading";
  
    /**
     * 60 × 1000 = 60000 ms, one minute. Below, HEALTH_DATA_TIME is 300000 ms (five minutes) and
     * DEVICE_INFO_TIME is 60000 ms.
     */
    public static final int WALK_RUN_BACKGROUND_TIME = 60 * 1000;
     public static final int HEALTH_DATA_TIME = 5 * 60 * 1000;
     public static final int DEVICE_INFO_TIME = 1 * 60 * 1000;

    public static final int WALK_RUN_TIME = 2000;

   // update server time
    public static final int UPLOAD_SERVER_TIME = 1000 * 60 * 60;
    // pull daily reading time
    public static final int DAILY_READINGS_SYNC_INTERVAL = 600000;
    /**
     * Like DAILY_READINGS_SYNC_INTERVAL above, 600000 ms is ten minutes; UPLOAD_SERVER_TIME above
     * is 1000 × 60 × 60 = 3600000 ms, one hour.
     */
    public static final int NEWS_SYNC_INTERVAL = 600000;

    public static final int BEADS_RUN_TIME = 2000;
    public static final int SET_BEAD_COUNTING_TIME = 10000;
    public static final int SET_AUTO_TIME = 60000;

     public static final int DISPLAY_RESENT_PRAY_COUNT = 5;

     /**
      * These are the expected input lengths: 10 characters for an SN code and 4 for a verification
      * code.
      */
     public static final int VERIFY_SN_CODE_LENGTH = 10;
     public static final int VERIFY_CODE_LENGTH = 4;
     public static final int VEFIRY_CODE_TIMER = 60;

     public static final int LOW_BATTERY_LEVEL_MAX = 20;

     /**
      * This must equal one of the HEALTH_MODE_* keys at the end of the class; "walk" matches
      * HEALTH_MODE_WALK.
      */
     public static final String HEALTH_MODE_DEFAULT = "walk";
     public static final int GOAL_STEPS_STEP = 100;
     public static final int GOAL_STEPS_DEFAULT = 10000;
     public static final int GOAL_KCALS_STEP = 10;
     public static final int GOAL_KCALS_DEFAULT = 360;
     public static final int GOAL_DISTANCE_STEP = 100;
     public static final int GOAL_DISTANCE_DEFAULT = 8000;

     /**
      * The date is fixed yyyy-MM-dd text, with the month and day zero-padded.
      */
     public static final String PROFILE_DEFAULT_BIRTHDAY = "1982-11-19";
     /**
      * Each default sits inside its START..END bounds: height 170 is within 90..250, and weight 60
      * is within 20..250.
      */
     public static final int PROFILE_DEFAULT_HEIGHT = 170;
     public static final int PROFILE_DEFAULT_WEIGHT = 60;
     public static final int PROFILE_HEIGHT_START = 90;
     public static final int PROFILE_HEIGHT_END = 250;
     public static final int PROFILE_WEIGHT_START = 20;
     public static final int PROFILE_WEIGHT_END = 250;
     // master feature switches
     public static final boolean ENABLE_BEAD_NOTIFICATION_FEATURE = true;
     /**
      * Like SHOW_LOG, these are compile-time switches, so flipping one takes effect only after
      * every class that reads it is rebuilt.
      */
     public static final boolean ENABLE_FAITH_FEATURE = true;

     // bead default setting for notification
     public static final boolean BEAD_GO_ACHIEVE_DEFAULT = true;
     public static final boolean BEAD_STAND_REMINDER_DEFAULT = true;
     public static final int BEAD_STAND_REMINDER_START_DEFAULT = 8;
     public static final int BEAD_STAND_REMINDER_END_DEFAULT = 20;
     public static final boolean BEAD_INCOMING_CALL_DEFAULT = true;
     public static final boolean NOTIFICATION_DAILY_REPORT_DEFAULT = false;

     public static final boolean NOTIFICATION_PRAY_REMINDER_DEFAULT = true;
     /**
      * Times are H:mm text with no leading zero for a single-digit hour ("8:00" beside "20:00"),
      * so whatever parses them must accept hours of one or two digits.
      */
     public static final String NOTIFICATION_MORNING_PRAY_DEFAULT = "8:00";
     public static final String NOTIFICATION_EVERNING_PRAY_DEFAULT = "20:00";

     public static final boolean NOTIFICATION_GOAL_ACHIEVE_DEFAULT = true;
     public static final String NOTIFICATION_DAILY_REPORT_TIME_DEFAULT = "8:00";

     /**
      * health mode keys
      */
    public static final String HEALTH_MODE_WALK = "walk";
    /**
     * The mode keys are compared as plain strings, so spelling and case must match exactly
     * wherever they are stored or checked.
     */
    public static final String HEALTH_MODE_RUN = "run";
    public static final String HEALTH_MODE_REST = "rest";

}
