/*
 * Switches device notifications on and off, for plain notifications and for gesture notifications,
 * with the packet chosen by CommandKit. sendCommandInstantly moves the state to processing before
 * writing, and it uses sendSyncCommand rather than sendCommand. Replies arrive through
 * OnNotificationHandler after setListener registers the command with CommandController. Begin and
 * gesture replies only report, while end and gesture-end replies report and then finish. finish
 * acts only in processing, so its cleanup runs at most once per send.
 */
package com.ixletix.shared.beads;

import androidx.annotation.NonNull;

import com.ixletix.shared.ble.BLEManager;
import com.ixletix.shared.listener.OnFetchListener;

import jalrivan.com.core.command.setting.SettingNotifictaionBeginKit;
import jalrivan.com.core.command.setting.SettingNotifictaionEndKit;
import jalrivan.com.core.command.setting.SettingNotifictaionGestureBeginKit;
import jalrivan.com.core.command.setting.SettingNotifictaionGestureEndKit;
import jalrivan.com.core.controller.CommandController;
import jalrivan.com.core.enumeration.CommandKit;
import jalrivan.com.core.interfaces.OnNotificationHandler;
import jalrivan.com.core.response.BaseResponse;
import jalrivan.com.core.util.DIErrorCode;
import jalrivan.com.core.util.DIException;

public class NotificationCommand extends BaseCommand implements OnNotificationHandler {
    public NotificationCommand(CommandKit currentCommand) {
        super(currentCommand);
    }

    @Override
    public void setListener(OnFetchListener listener) {
        super.setListener(listener);
        CommandController.shared().addListener(OnNotificationHandler.class, this);
    }

    public static NotificationCommand build(CommandKit currentCommand) {
        return new NotificationCommand(currentCommand);
    }

    public NotificationCommand setState(CommandState state) {
        this.state = state;
        return this;
    }

    public NotificationCommand setCurrentCommand(CommandKit currentCommand) {
        this.currentCommand = currentCommand;
        return this;
    }

    /**
     * Overridden to return NotificationCommand, so the call can stay in a builder chain.
     */
    @Override
    public NotificationCommand setShouldRetry(boolean shouldRetry) {
        this.shouldRetry = shouldRetry;
        return this;
    }

    @Override
    public void onBegin(@NonNull BaseResponse result) {
        handleResponse(result);
    }

    @Override
    public void onEnd(@NonNull BaseResponse result) {
        handleResponse(result);
        // An end reply completes the exchange, so the command unregisters here.
        finish();
    }

    @Override
    public void onGesture(@NonNull BaseResponse result) {
        handleResponse(result);
    }

    @Override
    public void onGestureBegin(@NonNull BaseResponse result) {
        handleResponse(result);
    }

    @Override
    public void onGestureEnd(@NonNull BaseResponse result) {
        handleResponse(result);
        finish();
    }

    @Override
    public byte[] getCommand() {
        if (currentCommand == CommandKit.NotificationStart) {
            return getNotificationBeginCommand();
        }
        else if (currentCommand == CommandKit.NotificationEnd) {
            return getNotificationEndCommand();
        }
        else if (currentCommand == CommandKit.NotificationGestureBegin) {
            return getGestureBeginCommand();
        }
        else if (currentCommand == CommandKit.NotificationGestureEnd) {
            return getGestureEndCommand();
        }

        // Kinds not listed here fall back to BaseCommand's packet.
        return super.getCommand();
    }

    @Override
    public boolean sendCommandInstantly() {
        // This has to come before the send, because both handleResponse and finish accept this
        // command only in processing.
        state = CommandState.processing;

        byte[] command = getCommand();
        return BLEManager.shared().sendSyncCommand(command);
    }

    private byte[] getNotificationBeginCommand() {
        return SettingNotifictaionBeginKit.getCommand();
    }

    private byte[] getNotificationEndCommand() {
        return SettingNotifictaionEndKit.getCommand();
    }

    private byte[] getGestureBeginCommand() {
        return SettingNotifictaionGestureBeginKit.getCommand();
    }

    private byte[] getGestureEndCommand() {
        return SettingNotifictaionGestureEndKit.getCommand();
    }


    /**
     * In processing, a null result counts as success, and a non-null one follows its status. In
     * any other state, only a null result is reported, as a failure with no error, and non-null
     * replies are dropped.
     */
    private void handleResponse(BaseResponse result) {
        if (state == CommandState.processing) {
            if (result == null) {
                listener.onSuccess(result);
                return;
            }

            if (listener != null) {
                if (result.getStatus()) {
                    listener.onSuccess(result);
                }
                else {
                    listener.onFailure(result.getError());
                }
            }
        }
        else {
            if (result == null) {
                listener.onFailure(null);
            }
        }
    }

    private void handleResponse(boolean result) {
        if (result) {
            if (listener != null) {
                listener.onSuccess(null);
            }
        }
    }

    @Override
    public void finish() {
        // Outside processing this does nothing, so a second call leaves registrations and polling
        // untouched.
        if (state == CommandState.processing) {
            state = CommandState.end;

            removeListener();
            CommandController.shared().removeListener(OnNotificationHandler.class, this);

            BLEManager.shared().polling();
        }
    }

    @Override
    public void run() {
        // sendCommandInstantly has already set processing, so the finish after a failed send does
        // clean up.
        if (!sendCommandInstantly()) {
            if (listener != null) {
                // A failed send is reported as BluetoothFail, where the other commands report
                // CommandError.
                listener.onFailure(DIException.build(DIErrorCode.BluetoothFail));
            }

            finish();
        }
    }

    @Override
    public void retry() {

    }

    @Override
    public int compareTo(@NonNull Object o) {
        // Always 0, so every command compares equal.
        return 0;
    }
}
