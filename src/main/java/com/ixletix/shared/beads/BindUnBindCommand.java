/*
 * Sends a bind or unbind packet to the bead device over BLE and reports the device's answer to an
 * OnFetchListener. setListener stores the caller's listener and also registers this object as the
 * OnBindUnBindHandler with CommandController, so it has to be called before run for the completion
 * callbacks to arrive. run sends the packet at once, and a failed send reports CommandError and
 * ends the command. Either completion callback, or a failed send, leads to finish, which marks the
 * state end, unregisters both listeners and calls BLEManager polling.
 */
package com.ixletix.shared.beads;

import android.os.Build;

import androidx.annotation.NonNull;

import com.ixletix.DIApplication;
import com.ixletix.shared.ble.BLEManager;
import com.ixletix.shared.listener.OnFetchListener;
import com.ixletix.shared.utilities.Logger;

import jalrivan.com.core.command.bind.BindKit;
import jalrivan.com.core.command.bind.UnBindKit;
import jalrivan.com.core.controller.CommandController;
import jalrivan.com.core.enumeration.CommandKit;
import jalrivan.com.core.interfaces.OnBindUnBindHandler;
import jalrivan.com.core.response.BaseResponse;
import jalrivan.com.core.util.DIErrorCode;
import jalrivan.com.core.util.DIException;

public class BindUnBindCommand extends BaseCommand implements OnBindUnBindHandler {
    public BindUnBindCommand(CommandKit currentCommand) {
        super(currentCommand);
    }

    @Override
    public void setListener(OnFetchListener listener) {
        super.setListener(listener);
        // This registration stays in place until finish removes it.
        CommandController.shared().addListener(OnBindUnBindHandler.class, this);
    }

    public static BindUnBindCommand build(CommandKit currentCommand) {
        return new BindUnBindCommand(currentCommand);
    }

    /**
     * Returns this so the state can be set in the same chain as build.
     */
    public BindUnBindCommand setState(CommandState state) {
        this.state = state;
        return this;
    }

    @Override
    public void onBindCompletion(@NonNull BaseResponse result) {
        Logger.e("BLE Bodhi onBindCompletion " + result.getStatus());
        // The response goes to onSuccess whatever its getStatus value, so the listener has to
        // check the status itself.
        if (listener != null) {
            listener.onSuccess(result);
        }

        finish();
    }

    @Override
    public void onUnBindCompletion(@NonNull BaseResponse result) {
        Logger.e("BLE Bodhi onUnBindCompletion ");
        if (listener != null) {
            listener.onSuccess(result);
        }

        finish();
    }

    @Override
    public void run() {
        if (!sendCommandInstantly()) {
            if (listener != null) {
                listener.onFailure(DIException.build(DIErrorCode.CommandError));
            }

            finish();
        }
    }

    @Override
    public byte[] getCommand() {
        // A Bind packet is built from the Android SDK level and the app's serial IMEI, and UnBind
        // takes no arguments. Any other CommandKit gives null.
        if (currentCommand == CommandKit.Bind) {
            return getBondCommand();
        }
        if (currentCommand == CommandKit.UnBind) {
            return UnBindKit.getCommand();
        }
        return null;
    }

    private byte[] getBondCommand() {
        return BindKit.getCommand(Build.VERSION.SDK_INT, DIApplication.getInstance().getSerialImei());
    }

    @Override
    public boolean sendCommandInstantly() {
        byte[] command = getCommand();
        return BLEManager.shared().sendCommand(command);
    }

    @Override
    public void finish() {
        state = CommandState.end;

        removeListener();
        CommandController.shared().removeListener(OnBindUnBindHandler.class, this);

        BLEManager.shared().polling();
    }

    @Override
    public int compareTo(@NonNull Object o) {
        // Always 0, so every command compares equal to every other.
        return 0;
    }

    @Override
    public void retry() {

    }
}
