/*
 * Lists the device commands and gives each its bytes: getCommandId returns the group byte,
 * getCommandKey the key within that group, and getCommandThird a sub-action byte that is 0 unless
 * listed. Ordinals play no part; only these three switches decide the bytes, so a constant without
 * a case gets 0x00. Several constants differ only in the third byte, and some share all three
 * bytes.
 */
package jalrivan.com.core.enumeration;

/**
 * Command定義
 */
public enum CommandKit {
    /// 無效
    Unknown,
    // DFU
    Upgrade,

    // Get Data
    GetDeviceInfo,  // key: 05
    InfoFunctions,  // key: 06
    InfoTime,       // key: 07
    InfoMac,        // key: 08
    InfoBattery,    // key: 09
    /**
     * InfoWalk and InfoTotalLaps use keys 0xA3 and 0xA1, which need a byte cast because they
     * exceed 0x7F.
     */
    InfoWalk,
    InfoTotalLaps,

    // Settings
    /// 時間
    SettingTime,            // key: 08
    /// 鬧鐘
    SettingAlarm,           // key: 07
    /// 步數目標
    SettingWalkGoal,        // key: 06
    SettingUserInfo,        // key: 05
    SettingUnitFormat,      // key: 04
    /**
     * Trailing numbers without key: are the decimal forms of the keys in getCommandKey, such as 17
     * for 0x11, 24 for 0x18 and 49 for 0x31; the ones marked key: are hex.
     */
    SettingIMEI,            // 17
    SettingSitAlarm,        //  18
    SettingLosing,          //  19
    SettingFindPhone,       //  24
    SettingBodhiStart,      //  49
    SettingBodhiStop,
    SettingDrinkNotify,     //  49
    SettingBeadCount,       //  12
    SettingLogEnable,       //  13

    // Bond
    Bind,                   // key: 28
    UnBind,                 // key: 29

    // PhoneCall
    PhoneCalls,             // key: 21

    // SettingDeviceState
    SettingDeviceState,     // key: 30

    // Reset
    ResetData,              // key: 31
    /**
     * Reboot shares key 0x05 with GetDeviceInfo and SettingUserInfo, and only its id 0xf8 sets it
     * apart.
     */
    Reboot,                 // key: 05

    // Sync Request
    /// 開始
    SyncRequest,  // key: 22
    /// 同步結束
    SyncEnd,                // key: 23

    SyncSport,              // key: 24
    /// 同步結束
    SyncSportEnd,           // key: 24

    SyncSleep,              // key: 25
    SyncSleepEnd,           // key: 25

    SyncBodhi,              // key: 30

    SyncSportHistoryEnd,    // key: 26

    SyncSleepHistory,       // key: 27
    SyncSleepHistoryEnd,    // key: 27

    SyncBodhiHistory,       // key: 31
    SyncBodhiHistoryEnd,

    SNNumber,               // key: 0a

    // Notification
    //提醒開始
    NotificationStart,      // key: 01
    //提醒結束
    NotificationEnd,        // key: 02

    NotificationGestureBegin,//key: 04
    NotificationGestureEnd,
    NotificationGesture,
    NotificationShake,

    //Log
    LogBegin,               // key: 01
    LogEnd,                 // key: 02
    LogRealTime,            // key: 03
    LogBulkBegin,           // key: 04
    LogBulkEnd,             // key: 04
    /// 失敗
    Fail;                               // key: ff

    /**
     * Returns the command group byte; constants without a case here, such as Unknown and Fail, get
     * 0x00.
     */
    public byte getCommandId() {
        switch (this) {
            case Upgrade:
                return 0x31;
            case GetDeviceInfo:
            case InfoFunctions:
            case InfoTime:
            case InfoMac:
            case InfoBattery:
            case InfoWalk:
            case InfoTotalLaps:
                return 0x32;
            case SettingTime:
            case SettingAlarm:
            case SettingWalkGoal:
            case SettingUserInfo:
            case SettingUnitFormat:
            case SettingIMEI:
            case SettingSitAlarm:
            case SettingLosing:
            case SettingFindPhone:
            case SettingBodhiStart:
            case SettingBodhiStop:
            case SettingDrinkNotify:
            case SettingBeadCount:
            case SettingLogEnable:
                return 0x33;
            case PhoneCalls:
                return 0x35;
            case SettingDeviceState:
            case ResetData:
                return 0x36;
            case Reboot:
                // As a Java byte this is -8, so code comparing it with 0xF8 as an int must mask it
                // with 0xff first.
                return (byte) 0xf8;
            case Bind:
            case UnBind:
                return 0x34;
            case SyncRequest:
            case SyncEnd:
            case SyncSport:
            case SyncSportEnd:
            case SyncSleep:
            case SyncSleepEnd:
            case SyncBodhi:
            case SyncSportHistoryEnd:
            case SyncSleepHistory:
            case SyncSleepHistoryEnd:
            case SyncBodhiHistory:
                return 0x38;
            case SNNumber:
                return (byte) 0x32;
            case NotificationStart:
            case NotificationEnd:
            case NotificationGestureBegin:
            case NotificationGestureEnd:
            case NotificationGesture:
            case NotificationShake:
                return 0x39;
            case LogBegin:
            case LogEnd:
            case LogRealTime:
            case LogBulkBegin:
            case LogBulkEnd:
                return 0x21;

            default:
                return 0x00;
        }
    }

    /**
     * Keys repeat across groups, so only id and key together identify a command. For example, 0x31
     * is SettingBodhiStart under 0x33, ResetData under 0x36 and SyncBodhiHistory under 0x38.
     */
    public byte getCommandKey() {
        switch (this) {
            case Upgrade:
                return 0x0a;
            case GetDeviceInfo:
                return 0x05;
            case InfoFunctions:
                return 0x06;
            case InfoTime:
                return 0x07;
            case InfoMac:
                return 0x08;
            case InfoBattery:
                return 0x09;
            case InfoWalk:
                return (byte) 0xA3;
            case InfoTotalLaps:
                return (byte) 0xA1;
            case SettingTime:
                return 0x08;
            case SettingAlarm:
                return 0x07;
            case SettingWalkGoal:
                return 0x06;
            case SettingUserInfo:
                return 0x05;
            case SettingUnitFormat:
                return 0x04;
            case SettingIMEI:
                return 0x11;
            case SettingSitAlarm:
                return 0x12;
            case SettingLosing:
                return 0x13;
            case SettingFindPhone:
                return 0x18;
            case SettingBodhiStart:
            case SettingBodhiStop:
            case SettingDrinkNotify:
                // SettingBodhiStart, SettingBodhiStop and SettingDrinkNotify share id 0x33, this
                // key and third byte 0, so all three get the same bytes.
                return 0x31;
            case SettingBeadCount:
                return 0x0c;
            case SettingLogEnable:
                return 0x0d;

            case Bind:
                return 0x28;
            case UnBind:
                return 0x29;

            case PhoneCalls:
                return 0x21;

            case SettingDeviceState:
                return 0x30;

            case ResetData:
                return 0x31;

            case Reboot:
                return 0x05;

            case SyncRequest:
                return 0x22;

            case SyncEnd:
                return 0x23;

            case SyncSport:
            case SyncSportEnd:
                // SyncSport and SyncSportEnd share id 0x38 and key 0x24, and differ only by the
                // third byte, 1 or 2.
                return 0x24;

            case SyncSleep:
            case SyncSleepEnd:
                return 0x25;

            case SyncBodhi:
                return 0x30;

            case SyncSportHistoryEnd:
                return 0x26;

            case SyncSleepHistory:
            case SyncSleepHistoryEnd:
                return 0x27;
            case SyncBodhiHistory:
                return 0x31;

            case SNNumber:
                return 0x0a;

            case NotificationStart:
                return 0x01;
            case NotificationEnd:
                return 0x02;
            case NotificationGestureBegin:
            case NotificationGestureEnd:
            case NotificationGesture:
            case NotificationShake:
                return 0x04;

            case LogBegin:
                return 0x01;
            case LogEnd:
                return 0x02;
            case LogRealTime:
                return 0x03;
            case LogBulkBegin:
            case LogBulkEnd:
                return 0x04;

            case Fail:
                return (byte) 0xff;

            default:
                return 0x00;
        }
    }

    /**
     * Returns the sub-action byte: 1 for begin and 2 for end of sport sync and bulk log, 0x01,
     * 0x02, 0x10 and 0x11 for the gesture and shake notifications, and 0 for everything else. For
     * example, SyncSport gives the bytes 0x38, 0x24, 0x01.
     */
    public byte getCommandThird() {
        switch (this) {
            case SyncSport:
                return 1;
            case SyncSportEnd:
                return 2;
            case LogBulkBegin:
                return 1;
            case LogBulkEnd:
                return 2;

            case NotificationGestureBegin:
                return 0x01;
            case NotificationGestureEnd:
                return 0x02;
            case NotificationGesture:
                return 0x10;
            case NotificationShake:
                return 0x11;

            default:
                return 0x00;
        }
    }
}
