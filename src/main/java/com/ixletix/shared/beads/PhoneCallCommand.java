/*
 * Sends the bead device a phone-call notification over BLE and waits for its answer. The payload
 * is built from status, unless the call kind is something other than PhoneCalls. setListener
 * registers this object with CommandController so that onPhoneCall is delivered to it. run sends
 * the bytes, and on a failed write either requeues the command or reports an error. A reply or a
 * final failure ends in finish, which unregisters the handler and lets BLEManager poll for the
 * next command.
 */
package com.ixletix.shared.beads;

import androidx.annotation.NonNull;

import com.ixletix.shared.DIPreference;
import com.ixletix.shared.ble.BLEManager;
import com.ixletix.shared.listener.OnFetchListener;
import com.ixletix.shared.utilities.Logger;

import jalrivan.com.core.command.notify.PhoneCallKit;
import jalrivan.com.core.controller.CommandController;
import jalrivan.com.core.enumeration.CommandKit;
import jalrivan.com.core.interfaces.OnPhoneCallHandler;
import jalrivan.com.core.response.BaseResponse;
import jalrivan.com.core.util.DIErrorCode;
import jalrivan.com.core.util.DIException;

public class PhoneCallCommand extends BaseCommand implements OnPhoneCallHandler {

    public static byte PHONE_INCOMING = 1;
    public static byte PHONE_CONNECTED = 2;
    public static byte PHONE_DISCONNECTED = 3;

    /**
     * Defaults to PHONE_INCOMING, so a command built without setStatus announces an incoming call.
     */
    private byte status = PHONE_INCOMING;

    public PhoneCallCommand(CommandKit command) {
        super(command);
    }

    public PhoneCallCommand setState(CommandState state) {
        this.state = state;
        return this;
    }

    public PhoneCallCommand setCurrentCommand(CommandKit command) {
        this.currentCommand = command;
        return this;
    }

    public PhoneCallCommand setStatus(byte status) {
        this.status = status;
        return this;
    }

    @Override
    public PhoneCallCommand setShouldRetry(boolean shouldRetry) {
        this.shouldRetry = shouldRetry;
        return this;
    }

    @Override
    public void setListener(OnFetchListener listener) {
        super.setListener(listener);
        CommandController.shared().addListener(OnPhoneCallHandler.class, this);
    }

    public static PhoneCallCommand build(CommandKit command) {
        return new PhoneCallCommand(command);
    }

    @Override
    public void run() {
        // While shouldRetry is true, each failed write puts the command back through retry instead
        // of reporting a failure.
        if (!sendCommandInstantly()) {
            if (shouldRetry) {
                retry();
                Logger.e("寫入失敗，重新執行");
            } else {
                if (listener != null)
                    listener.onFailure(
                            DIException.build(
                                    DIErrorCode.CommandError));
                finish();
            }
        }
    }

    @Override
    public byte[] getCommand() {
        if (currentCommand == CommandKit.PhoneCalls) {
            return getPhoneCallCommand();
        } else {
            return super.getCommand();
        }
    }

    @Override
    public boolean sendCommandInstantly() {
        byte[] command = getCommand();
        return BLEManager.shared().sendCommand(command);
    }

    @Override
    public int compareTo(@NonNull Object o) {
        // Every instance compares equal to any object, so ordering gives this command no priority.
        return 0;
    }

    @Override
    public void onPhoneCall(BaseResponse response) {
        // The listener is told the result before finish clears it through removeListener.
        handleResponse(response);
        Logger.w(response.toString());
        finish();
    }

    @Override
    public void retry() {
        // Resetting to idle before handing the command back lets BLEManager run it again as a
        // fresh command.
        state = CommandState.idle;
        BLEManager.shared().executeCommand(this);
    }

    private void handleResponse(BaseResponse response) {
        if (listener != null) {
            if (response.getStatus()) {
                listener.onSuccess(response);
            } else {
                listener.onFailure(response.getError());
            }
        }
    }

    @Override
    public void finish() {
        state = CommandState.end;
        removeListener();
        CommandController.shared().removeListener(OnPhoneCallHandler.class, this);
        // Polling after cleanup lets BLEManager move on to whatever command is queued next.
        BLEManager.shared().polling();
    }

    private byte[] getPhoneCallCommand() {
        // The payload follows status only when the reminder preference is on. For example, status
        // PHONE_INCOMING with the preference off sends PHONE_DISCONNECTED at index 2.
        byte[] command = PhoneCallKit.getNotifyCommand(status);
        // When incoming-call reminders are off, report the call as disconnected
        if (!DIPreference.getInstance().isBeadRemindIncomingCall()) {
            command[2] = PHONE_DISCONNECTED;
        }
        return command;
    }
}
