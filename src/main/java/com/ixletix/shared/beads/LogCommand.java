/*
 * Drives the device's log transfer through begin, end, real-time, bulk-begin and bulk-end packets,
 * with one LogCommand per CommandKit. After a successful send, LogBegin finishes at once with a
 * made-up success response. The other kinds wait for OnLogHandler callbacks, which
 * CommandController delivers once setListener has registered the command. onBegin and onBulk only
 * report, leaving the command registered for more replies, while onEnd, onRealtime and logBulkEnd
 * report and then finish. retry resets the state to idle and hands the same object back to
 * BLEManager to run again.
 */
package com.ixletix.shared.beads;

import androidx.annotation.NonNull;

import com.ixletix.shared.ble.BLEManager;
import com.ixletix.shared.listener.OnFetchListener;

import jalrivan.com.core.command.log.LogBeginKit;
import jalrivan.com.core.command.log.LogBulkEndKit;
import jalrivan.com.core.command.log.LogBulkKit;
import jalrivan.com.core.command.log.LogEndKit;
import jalrivan.com.core.command.log.LogRealtimeKit;
import jalrivan.com.core.controller.CommandController;
import jalrivan.com.core.enumeration.CommandKit;
import jalrivan.com.core.interfaces.OnLogHandler;
import jalrivan.com.core.response.BaseResponse;
import jalrivan.com.core.util.DIErrorCode;
import jalrivan.com.core.util.DIException;

public class LogCommand extends BaseCommand implements OnLogHandler {
    public LogCommand(CommandKit currentCommand) {
        super(currentCommand);
    }

    public LogCommand setState(CommandState state) {
        this.state = state;
        return this;
    }

    public LogCommand setCurrentCommand(CommandKit currentCommand) {
        this.currentCommand = currentCommand;
        return this;
    }

    /**
     * Overridden to return LogCommand, so the call can stay in a builder chain.
     */
    @Override
    public LogCommand setShouldRetry(boolean shouldRetry) {
        this.shouldRetry = shouldRetry;
        return this;
    }

    @Override
    public void setListener(OnFetchListener listener) {
        super.setListener(listener);
        CommandController.shared().addListener(OnLogHandler.class, this);
    }

    public static LogCommand build(CommandKit currentCommand) {
        return new LogCommand(currentCommand);
    }

    @Override
    public void run() {
        // On a failed send the listener gets CommandError, and the early return skips the LogBegin
        // success path below.
        if (!sendCommandInstantly()) {
            if (listener != null) {
                listener.onFailure(DIException.build(DIErrorCode.CommandError));

                finish();
            }

            return;
        }

        // LogBegin gets no reply from the device, so it completes as soon as it is sent
        if (currentCommand == CommandKit.LogBegin && listener != null) {
            // The made-up response carries status true and no error.
            BaseResponse response = new BaseResponse(currentCommand, true, null);
            listener.onSuccess(response);

            finish();
        }
    }

    @Override
    public byte[] getCommand() {
        if (currentCommand == CommandKit.LogBegin) {
            return getLogBeginCommand();
        }
        else if (currentCommand == CommandKit.LogEnd) {
            return getLogEndCommand();
        }
        else if (currentCommand == CommandKit.LogRealTime) {
            return getLogRealtimeCommand();
        }
        else if (currentCommand == CommandKit.LogBulkBegin) {
            return getLogBulkCommand();
        }
        else if (currentCommand == CommandKit.LogBulkEnd) {
            return getLogBulkEndCommand();
        }

        // Kinds not listed here fall back to BaseCommand's packet.
        return super.getCommand();
    }

    @Override
    public boolean sendCommandInstantly() {
        byte[] command = getCommand();
        return BLEManager.shared().sendCommand(command);
    }

    /**
     * Turns a device reply into onSuccess or onFailure according to its status. With no listener
     * set, the reply is dropped.
     */
    private void handleResponse(BaseResponse result) {
        if (listener != null) {
            if (result.getStatus()) {
                listener.onSuccess(result);
            }
            else {
                listener.onFailure(result.getError());
            }
        }
    }

    @Override
    public void finish() {
        state = CommandState.end;

        removeListener();
        CommandController.shared().removeListener(OnLogHandler.class, this);

        BLEManager.shared().polling();
    }

    @Override
    public void retry() {
        // Resets to idle, then passes this same object to executeCommand, so it is sent again with
        // the same CommandKit and listener.
        state = CommandState.idle;
        BLEManager.shared().executeCommand(this);
    }

    private byte[] getLogBeginCommand() {
        return LogBeginKit.getCommand();
    }

    private byte[] getLogEndCommand() {
        return LogEndKit.getCommand();
    }

    private byte[] getLogRealtimeCommand() {
        return LogRealtimeKit.getCommand();
    }

    private byte[] getLogBulkCommand() {
        return LogBulkKit.getCommand();
    }

    private byte[] getLogBulkEndCommand() {
        return LogBulkEndKit.getCommand();
    }

    @Override
    public int compareTo(@NonNull Object o) {
        return 0;
    }

    @Override
    public void onBegin(@NonNull BaseResponse result) {
        // There is no finish here, so the command stays registered for the replies that follow.
        handleResponse(result);
    }

    @Override
    public void onEnd(@NonNull BaseResponse result) {
        handleResponse(result);

        finish();
    }

    @Override
    public void onRealtime(@NonNull BaseResponse result) {
        // A real-time log reply completes the command in one callback.
        handleResponse(result);

        finish();
    }

    @Override
    public void onBulk(@NonNull BaseResponse result) {
        // Bulk data may come in several callbacks, so the command stays registered until
        // logBulkEnd.
        handleResponse(result);
    }

    @Override
    public void logBulkEnd(@NonNull BaseResponse result) {
        handleResponse(result);

        finish();
    }
}
