/*
 * Runs the sync exchange that pulls sport and sleep records from the bead device. getCommand turns
 * currentCommand and resendId into a begin, restart or end request, and sendCommandInstantly
 * writes it through BLEManager's sync channel. OnSyncHandler callbacks advance state and split the
 * traffic. Request, stop and end acknowledgements go to the OnFetchListener, while the packet
 * stream goes to the nested Listener. No callback here calls finish, so whoever drives the sync
 * must call it to unregister and resume polling.
 */
package com.ixletix.shared.beads;

import androidx.annotation.NonNull;

import com.ixletix.shared.ble.BLEManager;
import com.ixletix.shared.listener.OnFetchListener;
import com.ixletix.shared.utilities.Logger;

import jalrivan.com.core.command.sync.SyncRequestKit;
import jalrivan.com.core.command.sync.SyncSleepRequestKit;
import jalrivan.com.core.command.sync.SyncSportRequestKit;
import jalrivan.com.core.controller.CommandController;
import jalrivan.com.core.enumeration.CommandKit;
import jalrivan.com.core.enumeration.SyncMode;
import jalrivan.com.core.enumeration.SyncState;
import jalrivan.com.core.enumeration.SyncType;
import jalrivan.com.core.interfaces.OnSyncHandler;
import jalrivan.com.core.response.BaseResponse;
import jalrivan.com.core.response.BaseSyncResponse;
import jalrivan.com.core.util.CoreLogger;
import jalrivan.com.core.util.DIErrorCode;
import jalrivan.com.core.util.DIException;

public class SyncCommand extends BaseCommand implements OnSyncHandler<BaseResponse> {

    private Listener syncListener;
    /**
     * -1 means start the transfer from the beginning. Any other value asks the device to restart
     * from that id. For example, build(SyncSport, 5) sends a reStart request with 5.
     */
    private int resendId = -1;

    public SyncCommand(CommandKit command) {
        super(command);
    }

    public SyncCommand setResendId(int id) {
        this.resendId = id;
        return this;
    }

    @Override
    public void setListener(OnFetchListener listener) {
        super.setListener(listener);
        CommandController.shared().addListener(OnSyncHandler.class, this);
    }

    public void setSyncListener(Listener listener) {
        this.syncListener = listener;
        // Either setter registers this command as the sync handler, so a caller that sets only a
        // sync listener still receives callbacks.
        CommandController.shared().addListener(OnSyncHandler.class, this);
    }

    public static SyncCommand build(CommandKit command) {
        return new SyncCommand(command);
    }

    public static SyncCommand build(CommandKit command, int resendId) {
        return new SyncCommand(command).setResendId(resendId);
    }

    public SyncCommand setState(CommandState state) {
        this.state = state;
        return this;
    }

    public SyncCommand setCurrentCommand(CommandKit command) {
        this.currentCommand = command;
        return this;
    }

    @Override
    public void onBeginRequestCompletion(BaseSyncResponse response) {
        // The begin acknowledgement is given to the fetch listener, and the packet flow is
        // reported separately through onSyncBegin.
        state = CommandState.start;
        if (listener != null)
            listener.onSuccess(response);
    }

    @Override
    public void onSyncBegin() {
        state = CommandState.begin;
        if (syncListener != null)
            syncListener.onPacketBegin();
    }

    @Override
    public void onSyncPacketReceived(byte[] data) {
        state = CommandState.processing;
        CoreLogger.logCommand(data);
        if (syncListener != null)
            syncListener.onPacketReceived(data);
    }

    @Override
    public void onSyncEnd() {
        Logger.d("SyncCommand onSyncEnd state: " + state);
        // The end state makes onPacketEnd fire only once per transfer. After onSyncStop or a
        // failed send has set end, only the fetch listener is notified, and it receives null.
        if (state != CommandState.end) {
            state = CommandState.end;
            if (syncListener != null)
                syncListener.onPacketEnd();
        }

        if (listener != null)
            listener.onSuccess(null);
    }

    @Override
    public void onSyncStop(BaseResponse response) {
        Logger.d("SyncCommand onSyncStop state: " + state);
        // A stop moves straight to end, so a later onSyncEnd will not call onPacketEnd again.
        state = CommandState.end;
        if (listener != null)
            listener.onSuccess(response);
    }

    @Override
    public void onSyncFail() {
        // A failure leaves state unchanged and is reported only to the sync listener, never to the
        // fetch listener.
        if (syncListener != null)
            syncListener.onSyncFail();
    }

    @Override
    public void onEndRequestCompletion(BaseResponse response) {
        Logger.d("SyncCommand onEndRequestCompletion state: " + state);
        // Returning to idle after the end request clears the end guard in onSyncEnd for the next
        // transfer.
        state = CommandState.idle;
        if (listener != null)
            listener.onSuccess(response);
    }

    @Override
    public boolean sendCommandInstantly() {
        byte[] command = getCommand();
        boolean result = BLEManager.shared().sendSyncCommand(command);

        // A failed write sets end, so a stray onSyncEnd afterwards skips onPacketEnd.
        if (result) {
            state = CommandState.processing;
        } else {
            state = CommandState.end;
        }
        return result;
    }

    @Override
    public void run() {
        // Unlike finish-based commands, a failed send here only reports CommandError and leaves
        // the handler registered.
        if (!sendCommandInstantly()) {
            if (listener != null)
                listener.onFailure(
                        DIException.build(
                                DIErrorCode.CommandError));
            Logger.d("SyncCommand run state: " + state);
        }
    }

    @Override
    public void retry() {

    }

    @Override
    public byte[] getCommand() {
        if (currentCommand == CommandKit.SyncRequest) {
            return SyncRequestKit.getCommand(SyncType.unknow, SyncMode.unknow);
        } else if (currentCommand == CommandKit.SyncSport) {
            // The sport, sleep and sleep-history kinds all follow the same rule: resendId -1 sends
            // a begin request and any other id sends a restart request.
            if (resendId == -1) {
                return SyncSportRequestKit.getCommand(SyncState.begin);
            }
            return SyncSportRequestKit.getCommand(SyncState.reStart, resendId);
        } else if (currentCommand == CommandKit.SyncSportEnd) {
            return SyncSportRequestKit.getCommand(SyncState.end);
        } else if (currentCommand == CommandKit.SyncSleep) {
            if (resendId == -1) {
                return SyncSleepRequestKit.getCommand(SyncState.begin);
            }
            return SyncSleepRequestKit.getCommand(SyncState.reStart, resendId);
        } else if (currentCommand == CommandKit.SyncSleepEnd) {
            return SyncSleepRequestKit.getCommand(SyncState.end);
        } else if (currentCommand == CommandKit.SyncSleepHistory) {
            if (resendId == -1) {
                return SyncSleepRequestKit.getHistoryCommand(SyncState.begin);
            }
            return SyncSleepRequestKit.getHistoryCommand(SyncState.reStart, resendId);
        } else if (currentCommand == CommandKit.SyncSleepHistoryEnd) {
            return SyncSleepRequestKit.getHistoryCommand(SyncState.end);
        } else if (currentCommand == CommandKit.SyncEnd) {
            return SyncRequestKit.getStopCommand(SyncType.manual, SyncMode.safe);
        }

        // Kinds not listed above produce no payload.
        return null;
    }

    @Override
    public void finish() {
        CommandController.shared().removeListener(
                OnSyncHandler.class, this);
        BLEManager.shared().polling();
    }

    @Override
    public int compareTo(@NonNull Object o) {
        return 0;
    }

    /**
     * Receives the packet stream in order: onPacketBegin once, onPacketReceived for each raw
     * packet, then onPacketEnd. onSyncFail is called when the handler reports a failure.
     */
    public interface Listener {
        void onPacketBegin();

        void onPacketReceived(byte[] data);

        void onPacketEnd();
        void onSyncFail();
    }
}
