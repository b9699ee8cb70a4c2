/*
 * Routes raw byte frames from a device to registered listener callbacks, grouped by handler
 * interface. Frames enter through getResult or getWriteResult, which choose a category by
 * comparing the leading bytes with CommandKit ids, keys and third bytes. The category method
 * checks that a listener of its type exists, parses the frame with a command kit, and calls a
 * notify method that delivers the result to every listener of that type. Sport sync data is also
 * collected across calls: setCurrentSyncRequest must run before addPacket, and the header, entry
 * list and frame counter stay in the one shared instance until clearPackets.
 */
package jalrivan.com.core.controller;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import jalrivan.com.core.bleNotifyInterfaces.BindUnBindListenerNotifier;
import jalrivan.com.core.bleNotifyInterfaces.GettingListenerNotifier;
import jalrivan.com.core.bleNotifyInterfaces.LogNotifier;
import jalrivan.com.core.bleNotifyInterfaces.NotificationNotifier;
import jalrivan.com.core.bleNotifyInterfaces.PhoneCallNotifier;
import jalrivan.com.core.bleNotifyInterfaces.SettingListenerNotifier;
import jalrivan.com.core.bleNotifyInterfaces.SyncListenerNotifier;
import jalrivan.com.core.command.bind.BindKit;
import jalrivan.com.core.command.bind.UnBindKit;
import jalrivan.com.core.command.info.GetBattertInfoKit;
import jalrivan.com.core.command.info.GetDeviceInfoKit;
import jalrivan.com.core.command.info.GetDeviceSNNumberKit;
import jalrivan.com.core.command.info.GetDeviceTimeKit;
import jalrivan.com.core.command.info.GetMacAddress;
import jalrivan.com.core.command.info.GetRealTimeBeads;
import jalrivan.com.core.command.info.GetRealTimeWalkKit;
import jalrivan.com.core.command.info.GetSupportFunctionsKit;
import jalrivan.com.core.command.log.LogBulkKit;
import jalrivan.com.core.command.sync.SyncSleepRequestKit;
import jalrivan.com.core.command.sync.SyncSportRequestKit;
import jalrivan.com.core.command.sync.packet.BaseHeadPacket;
import jalrivan.com.core.command.sync.packet.BasePacket;
import jalrivan.com.core.command.sync.packet.SleepUnitPacket;
import jalrivan.com.core.command.sync.packet.SportPacket;
import jalrivan.com.core.command.upgrade.UpgradeKit;
import jalrivan.com.core.enumeration.CommandKit;
import jalrivan.com.core.interfaces.BaseHandler;
import jalrivan.com.core.interfaces.MultipleListenerHandler;
import jalrivan.com.core.interfaces.OnBindUnBindHandler;
import jalrivan.com.core.interfaces.OnGettingHandler;
import jalrivan.com.core.interfaces.OnLogHandler;
import jalrivan.com.core.interfaces.OnNotificationHandler;
import jalrivan.com.core.interfaces.OnPhoneCallHandler;
import jalrivan.com.core.interfaces.OnSettingHandler;
import jalrivan.com.core.interfaces.OnSyncHandler;
import jalrivan.com.core.response.BaseResponse;
import jalrivan.com.core.response.BaseSyncResponse;
import jalrivan.com.core.response.BatteryInfoResponse;
import jalrivan.com.core.response.DevicSNNumberResponse;
import jalrivan.com.core.response.DeviceInfoResponse;
import jalrivan.com.core.response.DeviceTimeResponse;
import jalrivan.com.core.response.RealTimeBeadsResponse;
import jalrivan.com.core.response.RealTimeWalkResponse;
import jalrivan.com.core.response.SupportFunctionsResponse;
import jalrivan.com.core.util.CoreLogger;
import jalrivan.com.core.util.DIConverter;
import jalrivan.com.core.util.DIErrorCode;
import jalrivan.com.core.util.DIException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * One object is both the listener registry and the notifier for every handler category, and all
 * the notifier interfaces it implements read from the same map of listener lists.
 */
public class CommandController implements MultipleListenerHandler
        <BaseHandler>,
        BindUnBindListenerNotifier,
        GettingListenerNotifier,
        SettingListenerNotifier,
        PhoneCallNotifier,
        SyncListenerNotifier,
        NotificationNotifier,
        LogNotifier {
    /**
     * Created on the first shared() call and returned on every later call.
     */
    private static CommandController instance;
    /**
     * Header of the current sync, stored when a frame with third byte 0x01 arrives. Its
     * getNumberOfPackets() is the total that ends a sport sync. It is null before any header
     * arrives and after clearPackets.
     */
    private BaseHeadPacket headPacket;
    /**
     * Holds the last sleep entry parsed from a frame with third byte 0x02. Each such frame
     * replaces the previous value instead of adding to totalPackets.
     */
    private BasePacket       sleepPacket;
    /**
     * Collects entries across all frames of one sync. It keeps growing until clearPackets runs,
     * and getPackets hands it out directly.
     */
    private List<BasePacket> totalPackets = new ArrayList<>();
    /**
     * Counts sport frames handled since the last header frame, with the header counting as 1. It
     * is compared with the header's packet count to decide when the sync is complete.
     */
    private int processPackets = 0;
    /**
     * Chooses how addPacket parses a frame; only SyncSport leads to parsing.
     */
    private CommandKit currentCommand;
    /**
     * Holds one list per handler interface, created on first lookup. The lists allow duplicates
     * and keep registration order, which is also the order in which notifications are delivered.
     */
    private HashMap<Class<? extends BaseHandler>, Collection<? extends BaseHandler>> listeners = new HashMap<>();

    /**
     * Synchronized so that two threads calling it at the same moment cannot create two instances.
     * The other methods take no lock.
     */
    public static synchronized CommandController shared() {
        if (instance == null) {
            instance = new CommandController();
        }
        return instance;
    }

    @Override
    public <T extends BaseHandler> void addListener(Class<T> key, T listener) {
        // Any exception during registration is swallowed, so a failed add goes unnoticed. Adding
        // the same listener twice means it receives every callback twice.
        try {
            getOrCreateUIListeners(key).add(listener);
        } catch (Exception e) {
        }
    }

    @Override
    public <T extends BaseHandler> Collection<T> getListeners(Class<T> key) {
        // Looking up a key that has no listeners puts an empty list into the map as a side effect,
        // so even a size check registers the key.
        final Collection<T> uiListeners = (Collection<T>) getOrCreateUIListeners(key);
        // Notify loops iterate this copy, not the live list. A handler that adds or removes
        // listeners during a callback therefore does not disturb the loop in progress; the change
        // applies from the next notification.
        final List<T> listenerList = new ArrayList<T>(uiListeners);
        return Collections.unmodifiableCollection(listenerList);
    }

    @Override
    public <T extends BaseHandler> void removeListener(Class<T> key, T listener) {
        //when get exception don't care
        try {
            // The scan first confirms that an equal entry exists. Null listeners and null entries
            // never match, so passing null removes nothing.
            boolean listenerExist = false;
            Iterator<T> listenerIterator = (Iterator<T>) getOrCreateUIListeners(key).iterator();
            while (listenerIterator != null && listenerIterator.hasNext()) {
                T listenerObj = listenerIterator.next();
                if (listenerObj != null && listener != null && listenerObj.equals(listener)) {
                    listenerExist = true;
                    break;
                }
            }

            if (listenerExist) {
                // ArrayList.remove deletes only the first equal entry, so a listener registered
                // twice is still registered once after one removal.
                getOrCreateUIListeners(key).remove(listener);
            }

        } catch (ConcurrentModificationException ce) {
            // Only these two exception types are caught and logged; any other exception reaches
            // the caller.
            Log.d("Exception", "ConcurrentModificationException " + ce.getMessage());

        } catch (ArrayIndexOutOfBoundsException ce) {
            Log.d("Exception", "ArrayIndexOutOfBoundsException " + ce.getMessage());

        }
    }

    /**
     * Dispatches on the first byte only, and a first byte that matches none of these ids is
     * ignored without error. A null array makes data[0] throw NullPointerException, which becomes
     * a CommandNull DIException. An empty array throws ArrayIndexOutOfBoundsException, which is
     * not caught here.
     */
    public void getResult(@Nullable byte[] data) throws DIException {
        try {
            // Both InfoTime and SNNumber lead to getInfoResult, so from this path getInfoResult
            // only sees those two first bytes. Its other branches match only when their command id
            // equals one of them.
            if (data[0] == CommandKit.InfoTime.getCommandId()) {
                getInfoResult(data);
            } else if (data[0] == CommandKit.SyncRequest.getCommandId()) {
                getSyncResult(data);
            } else if (data[0] == CommandKit.SNNumber.getCommandId()) {
                getInfoResult(data);
            } else if (data[0] == CommandKit.ResetData.getCommandId()) {
                getSettingResult(data);
            } else if (data[0] == CommandKit.LogBegin.getCommandId()) {
                getLogResult(data);
            }


        } catch (NullPointerException nullP) {
            // Every NullPointerException from the try block is converted, including one raised
            // inside a category method or a listener callback, not only the null-array case.
            throw DIException.build(DIErrorCode.CommandNull, DIErrorCode.CommandNull.toString());
        } catch (DIException die) {
            // A DIException from a category method, such as CallbackRequired when no listener is
            // registered, passes through unchanged.
            throw die;
        }

    }

    /**
     * Handles frames reported after a write. Branches are tested in order and the first match
     * wins. A branch that compares only data[0] therefore takes every frame with that first byte
     * before any later branch can test more bytes. Once data[0] matches, data[1] and data[2] are
     * read without a length check.
     */
    public void getWriteResult(@Nullable byte[] data) throws DIException {
        // Unlike getResult, a null array is silently ignored here instead of raising CommandNull.
        if (data == null) {
            return;
        }

        // Matches on the first byte alone, so every write frame starting with this id goes to
        // getSettingResult. That method then also requires the key in data[1].
        if (data[0] == CommandKit.SettingSitAlarm.getCommandId()) {
            getSettingResult(data);
        } else if (data[0] == CommandKit.NotificationGestureEnd.getCommandId()
                && data[1] == CommandKit.NotificationGestureEnd.getCommandKey()
                && data[2] == CommandKit.NotificationGestureEnd.getCommandThird()) {
            // Both gesture branches need all three bytes to match. getNotificationResult then
            // tells gesture begin and gesture end apart by data[1] and data[2] again.
            getNotificationResult(data);
        } else if (data[0] == CommandKit.NotificationEnd.getCommandId()
                && data[1] == CommandKit.NotificationEnd.getCommandKey()) {
            getNotificationResult(data);
        } else if (data[0] == CommandKit.NotificationStart.getCommandId()
                && data[1] == CommandKit.NotificationStart.getCommandKey()) {
            getNotificationResult(data);
        } else if (data[0] == CommandKit.NotificationGestureBegin.getCommandId()
                && data[1] == CommandKit.NotificationGestureBegin.getCommandKey()
                && data[2] == CommandKit.NotificationGestureBegin.getCommandThird()) {
            getNotificationResult(data);
        } else if (data[0] == CommandKit.LogBulkEnd.getCommandId()
                && data[1] == CommandKit.LogBulkEnd.getCommandKey()
                && data[2] == CommandKit.LogBulkEnd.getCommandThird()) {
            // The echo of the bulk-log end request ends the transfer; the device's own 21 04 02
            // packet comes in through getResult instead.
            logBulkEnd(BaseResponse.getResponse(CommandKit.LogBulkEnd, true, null));
        } else if (data[0] == CommandKit.LogEnd.getCommandId()
                && data[1] == CommandKit.LogEnd.getCommandKey()) {
            logEndCompletion(BaseResponse.getResponse(CommandKit.LogEnd, true, null));
        } else if (data[0] == CommandKit.ResetData.getCommandId()) {
            getSettingResult(data);
        } else if (data[0] == CommandKit.Bind.getCommandId()) {
            // getBindResult uses data[1] to tell bind success, unbind and bind failure apart.
            getBindResult(data);
        } else if (data[0] == CommandKit.ResetData.getCommandId()) {
            getSettingResult(data);
        } else if (data[0] == CommandKit.PhoneCalls.getCommandId()) {
            // getPhoneResult reads data[1] to decide whether the phone-call callback fires.
            getPhoneResult(data);
        } else if (data[0] == CommandKit.SettingTime.getCommandId()) {
            getSettingResult(data);
        } else if (data[0] == CommandKit.SyncSport.getCommandId()
                && data[1] == CommandKit.SyncSport.getCommandKey()
                && data[2] == CommandKit.SyncSport.getCommandThird()) {
            // The start and end of sport sync call the sync notifiers directly, with no listener
            // check. If no OnSyncHandler is registered, nothing happens.
            notifySyncBegin();
        } else if (data[0] == CommandKit.SyncSportEnd.getCommandId()
                && data[1] == CommandKit.SyncSportEnd.getCommandKey()
                && data[2] == CommandKit.SyncSportEnd.getCommandThird()) {
            notifySyncEnd();
        } else if (data[0] == CommandKit.SyncEnd.getCommandId()
                && data[1] == CommandKit.SyncEnd.getCommandKey()) {
            // The end of sync is reported without reading the payload; the response carries true
            // and no data.
            BaseResponse baseResponse = BaseResponse.getResponse(CommandKit.SyncEnd, true, null);
            notifyEndRequest(baseResponse);
        }
    }

    /**
     * The listener check runs before the null check, so with no OnBindUnBindHandler registered a
     * null array yields CallbackRequired, not NoResponse. A frame that matches none of the three
     * key patterns produces no callback.
     */
    private void getBindResult(@Nullable byte[] data) throws DIException {
        if (getListeners(OnBindUnBindHandler.class).size() == 0) {
            throw DIException.build(DIErrorCode.CallbackRequired);
        }

        if (data == null) {
            throw DIException.build(DIErrorCode.NoResponse);
        }

        // Bind success and bind failure both call notifyBindComplete with the response BindKit
        // parses from the frame. Only data[1] differs (Bind key or Fail key), so listeners learn
        // the outcome from that parsed response.
        if (data[0] == CommandKit.Bind.getCommandId() && data[1] == CommandKit.Bind.getCommandKey()) {
            try {
                //Notify Bind completion
                notifyBindComplete(BindKit.getResponse(data));
            } catch (DIException ex) {
                // A DIException from BindKit parsing propagates unchanged to the caller.
                throw ex;
            }
        } else if (data[0] == CommandKit.UnBind.getCommandId() && data[1] == CommandKit.UnBind.getCommandKey()) {

            // Unbind completion is reported through onUnBindCompletion, using the response
            // UnBindKit builds from the frame.
            try {
                //Notify UnBind Completion
                notifyUnBindComplete(UnBindKit.getResponse(data));
            } catch (DIException ex) {
                throw ex;
            }
        } else if (data[0] == CommandKit.Bind.getCommandId() && data[1] == CommandKit.Fail.getCommandKey()) {
            try {
                //Notify Bind completion
                notifyBindComplete(BindKit.getResponse(data));
            } catch (DIException ex) {
                throw ex;
            }
        }
    }

    /**
     * Requires an OnGettingHandler listener, then picks a kit by data[0] and data[1]. The kit
     * parses the whole frame and every OnGettingHandler receives the result. A frame that matches
     * no pair is dropped without error.
     */
    private void getInfoResult(@Nullable byte[] data) throws DIException {
        if (getListeners(OnGettingHandler.class).size() == 0) {
            throw DIException.build(DIErrorCode.CallbackRequired);
        }

        if (data == null) {
            throw DIException.build(DIErrorCode.NoResponse);
        }

        if (data[0] == CommandKit.Upgrade.getCommandId()) {
            // Upgrade is matched on data[0] alone. UpgradeKit.handleBindResult builds the
            // BaseResponse that is passed to onUpgrade.
            notifyUpgrade(UpgradeKit.handleBindResult(data));
        } else if (data[0] == CommandKit.GetDeviceInfo.getCommandId()
                && data[1] == CommandKit.GetDeviceInfo.getCommandKey()) {
            try {
                //Notify Get Info Completion
                notifyGetDeviceInfo(GetDeviceInfoKit.getResponse(data));
            } catch (DIException ex) {
                throw ex;
            }
        } else if (data[0] == CommandKit.InfoFunctions.getCommandId()
                && data[1] == CommandKit.InfoFunctions.getCommandKey()) {
            // The supported-functions response is parsed from the full frame and delivered through
            // onGetSupportFunctionsCompletion.
            notifyGetSupportFunctions(GetSupportFunctionsKit.getResponse(data));
        } else if (data[0] == CommandKit.InfoTime.getCommandId()
                && data[1] == CommandKit.InfoTime.getCommandKey()) {
            notifyGetTime(GetDeviceTimeKit.getResponse(data));
        } else if (data[0] == CommandKit.InfoMac.getCommandId()
                && data[1] == CommandKit.InfoMac.getCommandKey()) {
            // GetMacAddress returns the address as a String, which is passed to listeners
            // unchanged.
            notifyGetMac(GetMacAddress.getResponse(data));
        } else if (data[0] == CommandKit.InfoBattery.getCommandId()
                && data[1] == CommandKit.InfoBattery.getCommandKey()) {
            notifyGetBatteryInfo(GetBattertInfoKit.getResponse(data));
        } else if (data[0] == CommandKit.InfoWalk.getCommandId()
                && data[1] == CommandKit.InfoWalk.getCommandKey()) {
            // The walk data and the beads data on the next branch go to two separate callbacks on
            // the same OnGettingHandler listeners.
            notifyGetRealTime(GetRealTimeWalkKit.getResponse(data));
        } else if (data[0] == CommandKit.InfoTotalLaps.getCommandId()
                && data[1] == CommandKit.InfoTotalLaps.getCommandKey()) {
            notifyGetRealTimeBodhi(GetRealTimeBeads.getResponse(data));
        } else if (data[0] == CommandKit.SNNumber.getCommandId()
                && data[1] == CommandKit.SNNumber.getCommandKey()) {
            notifyGetDeviceSNNumber(GetDeviceSNNumberKit.getResponse(data));
            // After listeners are notified, the full frame is also logged as lowercase hex.
            CoreLogger.d("SNNumber: " + byteArrayToHex(data));
        }

    }

    /**
     * Every branch below reports success with a new BaseResponse (flag true, no data) and reads
     * nothing beyond data[0] and data[1]; receiving the acknowledgement frame is itself the
     * success signal. A frame that matches no pair produces neither a callback nor an error.
     */
    private void getSettingResult(@Nullable byte[] data) throws DIException {
        if (getListeners(OnSettingHandler.class).size() == 0) {
            throw DIException.build(DIErrorCode.CallbackRequired);
        }

        if (data == null) {
            throw DIException.build(DIErrorCode.NoResponse);
        }

        // Each pair compared here must also have passed the routing in getResult or
        // getWriteResult, which may have checked only data[0].
        if (data[0] == CommandKit.SettingTime.getCommandId()
                && data[1] == CommandKit.SettingTime.getCommandKey()) {
            //Notify Set Time completion
            notifySetTimeComplete(BaseResponse.getResponse(CommandKit.SettingTime, true, null));
        } else if (data[0] == CommandKit.SettingAlarm.getCommandId()
                && data[1] == CommandKit.SettingAlarm.getCommandKey()) {
            //Notify set alarm completion
            notifySetAlarmComplete(BaseResponse.getResponse(CommandKit.SettingAlarm, true, null));
        } else if (data[0] == CommandKit.SettingWalkGoal.getCommandId()
                && data[1] == CommandKit.SettingWalkGoal.getCommandKey()) {
            // notify set walk goal completion
            notifySetGoalComplete(BaseResponse.getResponse(CommandKit.SettingWalkGoal, true, null));
        } else if (data[0] == CommandKit.SettingUserInfo.getCommandId()
                && data[1] == CommandKit.SettingUserInfo.getCommandKey()) {
            //notify set user data completion
            notifySetUserDataComplete(BaseResponse.getResponse(CommandKit.SettingUserInfo, true, null));
        } else if (data[0] == CommandKit.SettingUnitFormat.getCommandId()
                && data[1] == CommandKit.SettingUnitFormat.getCommandKey()) {
            //notify set user unit format completion
            notifySetUserUnitFormatComplete(BaseResponse.getResponse(CommandKit.SettingUnitFormat, true, null));
        } else if (data[0] == CommandKit.SettingIMEI.getCommandId()
                && data[1] == CommandKit.SettingIMEI.getCommandKey()) {
            //notify set IMEI Completion
            notifySetImeiComplete(BaseResponse.getResponse(CommandKit.SettingIMEI, true, null));
        } else if (data[0] == CommandKit.SettingSitAlarm.getCommandId()
                && data[1] == CommandKit.SettingSitAlarm.getCommandKey()) {
            //notify set sit alarm completion
            notifySetSitAlarmComplete(BaseResponse.getResponse(CommandKit.SettingSitAlarm, true, null));
        } else if (data[0] == CommandKit.SettingLosing.getCommandId()
                && data[1] == CommandKit.SettingLosing.getCommandKey()) {
            //notify set losing alarm completion
            notifySetLosingComplete(BaseResponse.getResponse(CommandKit.SettingLosing, true, null));
        } else if (data[0] == CommandKit.SettingFindPhone.getCommandId()
                && data[1] == CommandKit.SettingFindPhone.getCommandKey()) {
            // notify find phone completion
            notifySetFindPhoneComplete(BaseResponse.getResponse(CommandKit.SettingFindPhone, true, null));
        } else if (data[0] == CommandKit.SettingBodhiStart.getCommandId()
                && data[1] == CommandKit.SettingBodhiStart.getCommandKey()) {
            // notify bodhi start
            notifySetBodhiModeStartCompletion(BaseResponse.getResponse(CommandKit.SettingBodhiStart, true, null));
        } else if (data[0] == CommandKit.SettingBodhiStop.getCommandId()
                && data[1] == CommandKit.SettingBodhiStop.getCommandKey()) {
            // notify bodhi stop
            notifySetBodhiModeStopCompletion(BaseResponse.getResponse(CommandKit.SettingBodhiStop, true, null));
        } else if (data[0] == CommandKit.SettingDrinkNotify.getCommandId()
                && data[1] == CommandKit.SettingDrinkNotify.getCommandKey()) {
            // notify drink notify
            notifySetDrinkNotifyCompletion(BaseResponse.getResponse(CommandKit.SettingDrinkNotify, true, null));
        } else if (data[0] == CommandKit.ResetData.getCommandId()
                && data[1] == CommandKit.ResetData.getCommandKey()) {
            // notify reset data
            notifySetResetDataCompletion(BaseResponse.getResponse(CommandKit.ResetData, true, null));
        } else if (data[0] == CommandKit.SettingDeviceState.getCommandId()
                && data[1] == CommandKit.SettingDeviceState.getCommandKey()) {
            // notify setting device state
            notifySettingDeviceStateCompletion(BaseResponse.getResponse(CommandKit.SettingDeviceState, true, null));
        } else if (data[0] == CommandKit.SettingBeadCount.getCommandId()
                && data[1] == CommandKit.SettingBeadCount.getCommandKey()) {
            // notify bead count setting
            notifyBeadCountComplete(BaseResponse.getResponse(CommandKit.SettingBeadCount, true, null));
        } else if (data[0] == CommandKit.SettingLogEnable.getCommandId()
                && data[1] == CommandKit.SettingLogEnable.getCommandKey()) {
            // notify log enabled setting
            notifyLogEnableComplete(BaseResponse.getResponse(CommandKit.SettingLogEnable, true, null));
        }
    }

    /**
     * Tells sync frames apart by data[1] only, because getResult already matched data[0] against
     * the SyncRequest id.
     */
    private void getSyncResult(@Nullable byte[] data) throws DIException {
        if (getListeners(OnSyncHandler.class).size() == 0) {
            throw DIException.build(DIErrorCode.CallbackRequired);
        }

        if (data == null) {
            throw DIException.build(DIErrorCode.NoResponse);
        }

        // A sync request reply is parsed by BaseSyncResponse from the whole frame, so listeners
        // receive more than a bare success flag.
        if (data[1] == CommandKit.SyncRequest.getCommandKey()) {
            //Notify Ready For Sync
            notifyBeginRequest(BaseSyncResponse.getResponse(CommandKit.SyncRequest, data));
        } else if (data[1] == CommandKit.SyncSport.getCommandKey()) {
            // Sport data frames are passed raw to onSyncPacketReceived. They are parsed into
            // entries only when addPacket is later called with them.
            notifyPacketReceived(data);
        }

    }

    /**
     * Listeners are checked first, then null. Only one outcome is reported: a success response
     * with no payload, and only when data[1] matches.
     */
    public void getPhoneResult(@Nullable byte[] data) throws DIException {
        if (getListeners(OnPhoneCallHandler.class).size() == 0) {
            throw DIException.build(DIErrorCode.CallbackRequired);
        }

        if (data == null) {
            throw DIException.build(DIErrorCode.NoResponse);
        }

        if (data[1] == CommandKit.PhoneCalls.getCommandKey()) {
            //Notify Phone Call Completion
            phoneCallCompletion(BaseResponse.getResponse(CommandKit.PhoneCalls, true, null));
        }
    }

    /**
     * Here null is checked before the listener count, so a null frame gives NoResponse even when
     * no listeners are registered.
     */
    public void getNotificationResult(@Nullable byte[] data) throws DIException {

        if (data == null) throw DIException.build(DIErrorCode.NoResponse);

        if (getListeners(OnNotificationHandler.class).size() == 0) {
            throw DIException.build(DIErrorCode.CallbackRequired);
        }

        // The three-byte gesture checks run before the two-byte start and end checks. data[0] is
        // not compared, because getWriteResult already routed on it.
        if (data[1] == CommandKit.NotificationGestureBegin.getCommandKey()
                && data[2] == CommandKit.NotificationGestureBegin.getCommandThird()) {
            notificationGestureBeginCompletion(BaseResponse.getResponse(CommandKit.NotificationGestureBegin, true, null));

        } else if (data[1] == CommandKit.NotificationGestureEnd.getCommandKey()
                && data[2] == CommandKit.NotificationGestureEnd.getCommandThird()) {
            notificationGestureEndCompletion(BaseResponse.getResponse(CommandKit.NotificationGestureEnd, true, null));
        } else if (data[1] == CommandKit.NotificationGesture.getCommandKey()
                && data[2] == CommandKit.NotificationGesture.getCommandThird()) {
            notificationGestureCompletion(BaseResponse.getResponse(CommandKit.NotificationGesture, true, null));
        } else if (data[1] == CommandKit.NotificationStart.getCommandKey()) {
            notificationBeginCompletion(BaseResponse.getResponse(CommandKit.NotificationStart, true, null));
        } else if (data[1] == CommandKit.NotificationEnd.getCommandKey()) {
            notificationEndCompletion(BaseResponse.getResponse(CommandKit.NotificationEnd, true, null));
        }
    }

    /**
     * Logs every frame as hex first, then chooses a log callback by data[1] and, for bulk frames,
     * data[2].
     */
    public void getLogResult(@Nullable byte[] data) throws DIException {

        if (data == null) throw DIException.build(DIErrorCode.NoResponse);

        if (getListeners(OnLogHandler.class).size() == 0) {
            throw DIException.build(DIErrorCode.CallbackRequired);
        }

        // Each byte takes three characters ("%02x " plus a space), so the builder grows beyond
        // this starting size. For example, {0x1A, (byte)0xF0} is logged as "1a f0 ".
        StringBuilder sb = new StringBuilder(data.length * 2);
        for (byte b : data)
            sb.append(String.format("%02x ", b));

        CoreLogger.d("BLE getLogResult " + sb.toString());

        if (data[1] == CommandKit.LogRealTime.getCommandKey()) {
            // Realtime log frames report success without parsing the payload.
            logRealtime(BaseResponse.getResponse(CommandKit.LogRealTime, true, null));
        } else
            // the first bulk packet carries the third command byte
            if (data[1] == CommandKit.LogBulkBegin.getCommandKey()
                    && data[2] == CommandKit.LogBulkBegin.getCommandThird()) {
                // The first bulk frame is parsed by getFirstPacketResponse. This test must stay
                // ahead of the next branch, which matches the same data[1] for every later bulk
                // frame.
                logBulk(LogBulkKit.getFirstPacketResponse(data));
            } else if (data[1] == CommandKit.LogBulkBegin.getCommandKey()) {
                // Later bulk frames, whose third byte differs, use the general LogBulkKit parser.
                logBulk(LogBulkKit.getResponse(data));
            }
    }

    /**
     * Returns either a sport or a sleep header, whichever header frame was parsed last. It is null
     * before any header frame and after clearPackets.
     */
    public BaseHeadPacket getHeadPacket() {
        return headPacket;
    }

    public BasePacket getSleepPacket() {
        return sleepPacket;
    }

    /**
     * Returns the live list, not a copy, so callers see later additions and lose the entries when
     * clearPackets runs.
     */
    public List<BasePacket> getPackets() {
        return totalPackets;
    }

    /**
     * Must be called before addPacket, because addPacket calls equals on this value.
     */
    public void setCurrentSyncRequest(CommandKit currentCommand) {
        this.currentCommand = currentCommand;
    }

    /**
     * Removes the listener lists for every handler type. Category methods that check listeners
     * then throw CallbackRequired until listeners are added again.
     */
    public void clearListeners() {
        listeners.clear();
    }

    /**
     * Resets the collected sync state but leaves sleepPacket and processPackets unchanged.
     * processPackets restarts at 1 with the next header frame.
     */
    public void clearPackets() {
        headPacket = null;
        totalPackets.clear();
    }

    /**
     * Only SyncSport frames are parsed; for any other current command the frame is only logged.
     */
    public void addPacket(byte[] data) {
        if (currentCommand.equals(CommandKit.SyncSport))
            handleSportPacket(data);
        else CoreLogger.w("Packet addPacket" , String.valueOf(headPacket));
    }

    /**
     * The frame kind sits in data[2]: 0x01 is a header, 0x02 is a single entry, and any other
     * value is a frame holding data[3] entries. The counter goes up before the kind check so every
     * frame counts.
     */
    private void handleSportPacket(byte[] data) {
        processPackets++;
        if (data[2] == (byte) 0x01) {
            // A header resets the count to 1, so the header itself counts as the first frame and
            // counts from an earlier sync are discarded.
            processPackets = 1;
            headPacket = SyncSportRequestKit.getHeadPacket(data);
            CoreLogger.w("0x01 SynchronizationService handleSportPacket " + headPacket.toString());
        } else if (data[2] == (byte) 0x02) {
            SportPacket entry = SyncSportRequestKit.getPacket(data);
            totalPackets.add(entry);
            CoreLogger.w("0x02 synchronizationservice handleSportPacket " + entry.toString());
        } else {
            // data[3] is turned into two uppercase hex digits by getString, then into the entry
            // count by DIConverter.convertToInt. Each index from 0 to count minus 1 is parsed by
            // getPacket(data, i).
            int counter = DIConverter.convertToInt(getString(data[3]));
            for (int i = 0; i < counter; i++) {
                SportPacket entry = SyncSportRequestKit.getPacket(data, i);
                CoreLogger.w("0x03 SynchronizationService handleSportPacket " +
                         String.valueOf(i) + "，" + entry.toString());

                totalPackets.add(entry);
            }
            CoreLogger.e("SynchronizationService processPackets: " + processPackets
                    + ", headPacket.getNumberOfPackets:"
                    + (headPacket != null ? headPacket.getNumberOfPackets() : 0));

            // Completion is checked only on multi-entry frames. Example: a header with
            // getNumberOfPackets() 3 sets the count to 1, a 0x02 frame raises it to 2, and a
            // multi-entry frame raises it to 3; since 3 >= 3, notifySyncEnd fires. Without a
            // stored header, no end is signalled.
            if (headPacket != null && processPackets >= headPacket.getNumberOfPackets()) {
                notifySyncEnd();
            }
        }
    }


    /**
     * Uses the same three frame kinds as the sport handler, but keeps no frame count and never
     * signals the end of sync. The header overwrites headPacket, and unit entries are added to the
     * shared totalPackets list.
     */
    private void handleSleepPacket(byte[] data) {
        if (data[2] == (byte) 0x01) {
            headPacket = SyncSleepRequestKit.getHeaderPacket(data);
            CoreLogger.w("Packet", "handleSleepPacket: " + headPacket.toString());

        } else if (data[2] == (byte) 0x02) {
            sleepPacket = SyncSleepRequestKit.getPacket(data);
            CoreLogger.w("Packet", "handleSleepPacket: " + sleepPacket.toString());
        } else {
            // The entry count comes from data[3] in the same way as for sport frames. Each unit is
            // parsed by index from the same frame.
            int counter = DIConverter.convertToInt(getString(data[3]));

            for (int i = 0; i < counter; i++) {
                SleepUnitPacket entry = SyncSleepRequestKit.getUnitPacket(data, i);
                CoreLogger.w("Packet" + String.valueOf(i), entry.toString());
                totalPackets.add(entry);
            }
        }
    }

    /**
     * Formats one byte as two uppercase hex digits, treating it as unsigned: (byte)0x0A gives "0A"
     * and (byte)-1 gives "FF".
     */
    protected static String getString(byte b) {
        String str = "";
        String format = String.format("%02X", b);
        str += format;
        return str;
    }

    @NonNull
    private <T extends BaseHandler> Collection<T> getOrCreateUIListeners(@NonNull Class<T> key) {
        Collection<T> listener = (Collection<T>) listeners.get(key);
        if (listener == null) {
            listener = new ArrayList<>();
            listeners.put(key, listener);
        }
        return listener;
    }

    /**
     * Every notify method below follows this pattern. It loops over a snapshot from getListeners
     * and calls one handler method per listener. ConcurrentModificationException and
     * ClassCastException from that call are ignored so the remaining listeners still run; any
     * other exception stops the loop and reaches the caller.
     */
    @Override
    public void notifyBindComplete(BaseResponse response) {
        for (OnBindUnBindHandler handler : getListeners(OnBindUnBindHandler.class)) {
            try {
                handler.onBindCompletion(response);
            } catch (ConcurrentModificationException | ClassCastException cce) {
            }
        }
    }

    /**
     * Unbind results reach the same OnBindUnBindHandler list as bind results, through a separate
     * callback.
     */
    @Override
    public void notifyUnBindComplete(BaseResponse response) {
        for (OnBindUnBindHandler handler : getListeners(OnBindUnBindHandler.class)) {
            try {
                handler.onUnBindCompletion(response);
            } catch (ConcurrentModificationException | ClassCastException cce) {
            }
        }
    }

    /**
     * Upgrade results go to the OnGettingHandler listeners, the same ones that receive the info
     * query results.
     */
    @Override
    public void notifyUpgrade(BaseResponse response) {
        for (OnGettingHandler handler : getListeners(OnGettingHandler.class)) {
            try {
                handler.onUpgrade(response);
            } catch (ConcurrentModificationException | ClassCastException cce) {
            }
        }
    }


    @Override
    public void notifyGetDeviceInfo(DeviceInfoResponse response) {
        for (OnGettingHandler handler : getListeners(OnGettingHandler.class)) {
            try {
                handler.onGetDeviceInfoCompletion(response);
            } catch (ConcurrentModificationException | ClassCastException cce) {
            }
        }
    }

    @Override
    public void notifyGetSupportFunctions(SupportFunctionsResponse response) {
        for (OnGettingHandler handler : getListeners(OnGettingHandler.class)) {
            try {
                handler.onGetSupportFunctionsCompletion(response);
            } catch (ConcurrentModificationException | ClassCastException cce) {
            }
        }
    }

    /**
     * The device time is delivered as the DeviceTimeResponse built by GetDeviceTimeKit.
     */
    @Override
    public void notifyGetTime(DeviceTimeResponse response) {
        for (OnGettingHandler handler : getListeners(OnGettingHandler.class)) {
            try {
                handler.onGetTimeCompletion(response);
            } catch (ConcurrentModificationException | ClassCastException cce) {
            }
        }
    }

    @Override
    public void notifyGetMac(String macAddress) {
        for (OnGettingHandler handler : getListeners(OnGettingHandler.class)) {
            try {
                handler.onGetMacCompletion(macAddress);
            } catch (ConcurrentModificationException | ClassCastException cce) {
            }
        }
    }

    @Override
    public void notifyGetBatteryInfo(BatteryInfoResponse response) {
        for (OnGettingHandler handler : getListeners(OnGettingHandler.class)) {
            try {
                // This is logged once per listener, before each callback and inside the try block.
                CoreLogger.d("notifyGetBatteryInfo " + response.toString());
                handler.onGetBatteryInfoCompletion(response);
            } catch (ConcurrentModificationException | ClassCastException cce) {
            }
        }
    }

    @Override
    public void notifyGetRealTime(RealTimeWalkResponse response) {
        for (OnGettingHandler handler : getListeners(OnGettingHandler.class)) {
            try {
                handler.onGetRealTimeDataCompletion(response);
            } catch (ConcurrentModificationException | ClassCastException cce) {
            }
        }
    }

    /**
     * Bead counts are delivered through onGetRealTimeBodhiCompletion.
     */
    @Override
    public void notifyGetRealTimeBodhi(RealTimeBeadsResponse response) {
        for (OnGettingHandler handler : getListeners(OnGettingHandler.class)) {
            try {
                handler.onGetRealTimeBodhiCompletion(response);
            } catch (ConcurrentModificationException | ClassCastException cce) {
            }
        }
    }

    /**
     * The serial number response comes from GetDeviceSNNumberKit. Its frame is also hex-logged by
     * getInfoResult after this call returns.
     */
    @Override
    public void notifyGetDeviceSNNumber(DevicSNNumberResponse response) {
        for (OnGettingHandler handler : getListeners(OnGettingHandler.class)) {
            try {
                handler.onGetDeviceSNNumberCompletion(response);
            } catch (ConcurrentModificationException | ClassCastException cce) {
            }
        }
    }

    /**
     * Called from getSettingResult when data[0] and data[1] match the SettingTime pair.
     */
    @Override
    public void notifySetTimeComplete(BaseResponse response) {
        for (OnSettingHandler handler : getListeners(OnSettingHandler.class)) {
            try {
                handler.onSetTimeCompletion(response);
            } catch (ConcurrentModificationException | ClassCastException cce) {
            }
        }
    }

    @Override
    public void notifySetAlarmComplete(BaseResponse response) {
        for (OnSettingHandler handler : getListeners(OnSettingHandler.class)) {
            try {
                handler.onSetAlarmCompletion(response);
            } catch (ConcurrentModificationException | ClassCastException cce) {
            }
        }
    }

    @Override
    public void notifySetGoalComplete(BaseResponse response) {
        for (OnSettingHandler handler : getListeners(OnSettingHandler.class)) {
            try {
                handler.onSetGoalCompletion(response);
            } catch (ConcurrentModificationException | ClassCastException cce) {
            }
        }
    }

    @Override
    public void notifySetUserDataComplete(BaseResponse response) {
        for (OnSettingHandler handler : getListeners(OnSettingHandler.class)) {
            try {
                handler.onSetUserDataCompletion(response);
            } catch (ConcurrentModificationException | ClassCastException cce) {
            }
        }
    }

    @Override
    public void notifySetUserUnitFormatComplete(BaseResponse response) {
        for (OnSettingHandler handler : getListeners(OnSettingHandler.class)) {
            try {
                handler.onSetUserUnitFormatCompletion(response);
            } catch (ConcurrentModificationException | ClassCastException cce) {
            }
        }
    }

    @Override
    public void notifySetImeiComplete(BaseResponse response) {
        for (OnSettingHandler handler : getListeners(OnSettingHandler.class)) {
            try {
                handler.onSetImeiCompletion(response);
            } catch (ConcurrentModificationException | ClassCastException cce) {
            }
        }
    }

    @Override
    public void notifySetSitAlarmComplete(BaseResponse response) {
        for (OnSettingHandler handler : getListeners(OnSettingHandler.class)) {
            try {
                handler.onSetSitAlarmCompletion(response);
            } catch (ConcurrentModificationException | ClassCastException cce) {
            }
        }
    }

    @Override
    public void notifySetLosingComplete(BaseResponse response) {
        for (OnSettingHandler handler : getListeners(OnSettingHandler.class)) {
            try {
                handler.onSetLosingCompletion(response);
            } catch (ConcurrentModificationException | ClassCastException cce) {
            }
        }
    }

    @Override
    public void notifySetFindPhoneComplete(BaseResponse response) {
        for (OnSettingHandler handler : getListeners(OnSettingHandler.class)) {
            try {
                handler.onSetFindPhoneCompletion(response);
            } catch (ConcurrentModificationException | ClassCastException cce) {
            }
        }
    }

    /**
     * Start and stop of bodhi mode use separate callbacks, each receiving a success response
     * without a payload.
     */
    @Override
    public void notifySetBodhiModeStartCompletion(BaseResponse response) {
        for (OnSettingHandler handler : getListeners(OnSettingHandler.class)) {
            try {
                handler.onSetBodhiModeStartCompletion(response);
            } catch (ConcurrentModificationException | ClassCastException cce) {
            }
        }
    }

    @Override
    public void notifySetBodhiModeStopCompletion(BaseResponse response) {
        for (OnSettingHandler handler : getListeners(OnSettingHandler.class)) {
            try {
                handler.onSetBodhiModeStopCompletion(response);
            } catch (ConcurrentModificationException | ClassCastException cce) {
            }
        }
    }

    @Override
    public void notifySetClearDataCompletion(BaseResponse response) {
        for (OnSettingHandler handler : getListeners(OnSettingHandler.class)) {
            try {
                handler.onSetClearDataCompletion(response);
            } catch (ConcurrentModificationException | ClassCastException cce) {
            }
        }
    }

    @Override
    public void notifySetDrinkNotifyCompletion(BaseResponse response) {
        for (OnSettingHandler handler : getListeners(OnSettingHandler.class)) {
            try {
                handler.onSetDrinkNotifyCompletion(response);
            } catch (ConcurrentModificationException | ClassCastException cce) {
            }
        }
    }

    /**
     * The ResetData acknowledgement from getSettingResult arrives here through
     * onSetResetDataCompletion.
     */
    @Override
    public void notifySetResetDataCompletion(BaseResponse response) {
        for (OnSettingHandler handler : getListeners(OnSettingHandler.class)) {
            try {
                handler.onSetResetDataCompletion(response);
            } catch (ConcurrentModificationException | ClassCastException cce) {
            }
        }
    }

    @Override
    public void notifySettingDeviceStateCompletion(BaseResponse response) {
        for (OnSettingHandler handler : getListeners(OnSettingHandler.class)) {
            try {
                handler.onSettingDeviceStateCompletion(response);
            } catch (ConcurrentModificationException | ClassCastException cce) {
            }
        }
    }

    /**
     * A bead count acknowledgement is delivered through onSettingBeadCountCompletion.
     */
    @Override
    public void notifyBeadCountComplete(BaseResponse response) {
        for (OnSettingHandler handler : getListeners(OnSettingHandler.class)) {
            try {
                handler.onSettingBeadCountCompletion(response);
            } catch (ConcurrentModificationException | ClassCastException cce) {
            }
        }
    }

    /**
     * A log-enable acknowledgement is delivered through onSettingLogEnableCompletion on the
     * settings listeners, not the log listeners.
     */
    @Override
    public void notifyLogEnableComplete(BaseResponse response) {
        for (OnSettingHandler handler : getListeners(OnSettingHandler.class)) {
            try {
                handler.onSettingLogEnableCompletion(response);
            } catch (ConcurrentModificationException | ClassCastException cce) {
            }
        }
    }

    /**
     * Receives the BaseSyncResponse parsed from the sync request reply.
     */
    @Override
    public void notifyBeginRequest(BaseSyncResponse response) {
        for (OnSyncHandler handler : getListeners(OnSyncHandler.class)) {
            try {
                handler.onBeginRequestCompletion(response);
            } catch (ConcurrentModificationException | ClassCastException cce) {
            }
        }
    }

    @Override
    public void notifyPacketReceived(byte[] response) {
        for (OnSyncHandler handler : getListeners(OnSyncHandler.class)) {
            try {
                // Every listener triggers a hex dump of the whole frame before its callback, so
                // the logging work grows with the number of listeners.
                CoreLogger.d("SynchronizationService notifyPacketReceived data.." + byteArrayToHex(response) +", handler: " + handler);
                handler.onSyncPacketReceived(response);
            } catch (ConcurrentModificationException | ClassCastException cce) {
            }
        }
    }

    /**
     * Called from getWriteResult when all three bytes match SyncSport.
     */
    @Override
    public void notifySyncBegin() {
        for (OnSyncHandler handler : getListeners(OnSyncHandler.class)) {
            try {
                handler.onSyncBegin();
            } catch (ConcurrentModificationException | ClassCastException cce) {
            }
        }
    }

    @Override
    public void notifySyncFail() {
        for (OnSyncHandler handler : getListeners(OnSyncHandler.class)) {
            // The log line is written once per listener, outside the try block.
            CoreLogger.d("SynchronizationService notifySyncFail..");
            try {
                handler.onSyncFail();
            } catch (ConcurrentModificationException | ClassCastException cce) {
            }
        }
    }

    @Override
    public void notifySyncStop(BaseResponse response) {
        for (OnSyncHandler handler : getListeners(OnSyncHandler.class)) {
            try {
                handler.onSyncStop(response);
            } catch (ConcurrentModificationException | ClassCastException cce) {
            }
        }
    }

    /**
     * Reached from two paths: handleSportPacket when the frame count reaches the header's total,
     * and getWriteResult for a SyncSportEnd frame.
     */
    @Override
    public void notifySyncEnd() {
        for (OnSyncHandler handler : getListeners(OnSyncHandler.class)) {
            try {
                handler.onSyncEnd();
            } catch (ConcurrentModificationException | ClassCastException cce) {
            }
        }
    }

    /**
     * Called from getWriteResult with a success response and no payload when a SyncEnd frame
     * arrives.
     */
    @Override
    public void notifyEndRequest(BaseResponse response) {
        for (OnSyncHandler handler : getListeners(OnSyncHandler.class)) {
            try {
                handler.onEndRequestCompletion(response);
            } catch (ConcurrentModificationException | ClassCastException cce) {
            }
        }
    }

    @Override
    public void phoneCallCompletion(BaseResponse response) {
        // Phone call results go to onPhoneCall on every OnPhoneCallHandler.
        for (OnPhoneCallHandler handler : getListeners(OnPhoneCallHandler.class)) {
            try {
                handler.onPhoneCall(response);
            } catch (ConcurrentModificationException | ClassCastException cce) {
            }
        }
    }

    /**
     * Uses the same lowercase "%02x " format as getLogResult's dump, with a trailing space after
     * each byte: {0x00, 0x7F} becomes "00 7f ". A null array throws NullPointerException at
     * data.length.
     */
    public static String byteArrayToHex(byte[] data)
    {
        StringBuilder sb = new StringBuilder(data.length * 2);
        for (byte b : data)
            sb.append(String.format("%02x ", b));
        return sb.toString();
    }

    @Override
    public void notificationBeginCompletion(BaseResponse response) {
        // Notification start is delivered to the OnNotificationHandler list through onBegin.
        for (OnNotificationHandler handler : getListeners(OnNotificationHandler.class)) {
            try {
                handler.onBegin(response);
            } catch (ConcurrentModificationException | ClassCastException cce) {
            }
        }
    }

    @Override
    public void notificationEndCompletion(BaseResponse response) {
        for (OnNotificationHandler handler : getListeners(OnNotificationHandler.class)) {
            try {
                handler.onEnd(response);
            } catch (ConcurrentModificationException | ClassCastException cce) {
            }
        }
    }

    @Override
    public void notificationGestureCompletion(BaseResponse response) {
        for (OnNotificationHandler handler : getListeners(OnNotificationHandler.class)) {
            try {
                handler.onGesture(response);
            } catch (ConcurrentModificationException | ClassCastException cce) {
            }
        }
    }

    /**
     * Gesture begin, gesture and gesture end each have their own callback; getNotificationResult
     * chooses among them by data[1] and data[2].
     */
    @Override
    public void notificationGestureBeginCompletion(BaseResponse response) {
        for (OnNotificationHandler handler : getListeners(OnNotificationHandler.class)) {
            try {
                handler.onGestureBegin(response);
            } catch (ConcurrentModificationException | ClassCastException cce) {
            }
        }
    }

    @Override
    public void notificationGestureEndCompletion(BaseResponse response) {
        for (OnNotificationHandler handler : getListeners(OnNotificationHandler.class)) {
            try {
                handler.onGestureEnd(response);
            } catch (ConcurrentModificationException | ClassCastException cce) {
            }
        }
    }

    /**
     * Log notifiers
     */
    @Override
    public void logBeginCompletion(BaseResponse response) {
        // The log notifiers deliver to the OnLogHandler list, which is kept separately from the
        // OnNotificationHandler list.
        for (OnLogHandler handler : getListeners(OnLogHandler.class)) {
            try {
                handler.onBegin(response);
            } catch (ConcurrentModificationException | ClassCastException cce) {
            }
        }
    }

    @Override
    public void logEndCompletion(BaseResponse response) {
        for (OnLogHandler handler : getListeners(OnLogHandler.class)) {
            try {
                handler.onEnd(response);
            } catch (ConcurrentModificationException | ClassCastException cce) {
            }
        }
    }

    @Override
    public void logRealtime(BaseResponse response) {
        for (OnLogHandler handler : getListeners(OnLogHandler.class)) {
            try {
                handler.onRealtime(response);
            } catch (ConcurrentModificationException | ClassCastException cce) {
            }
        }
    }

    @Override
    public void logBulk(BaseResponse response) {
        // Both the first bulk frame and the later bulk frames end up here; only the parser chosen
        // in getLogResult differs.
        for (OnLogHandler handler : getListeners(OnLogHandler.class)) {
            try {
                handler.onBulk(response);
            } catch (ConcurrentModificationException | ClassCastException cce) {
            }
        }
    }

    @Override
    public void logBulkEnd(BaseResponse response) {
        for (OnLogHandler handler : getListeners(OnLogHandler.class)) {
            try {
                // Forwards to each handler's logBulkEnd method, which shares its name with this
                // notifier method.
                handler.logBulkEnd(response);
            } catch (ConcurrentModificationException | ClassCastException cce) {
            }
        }
    }
}
