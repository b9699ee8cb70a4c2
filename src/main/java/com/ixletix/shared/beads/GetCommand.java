/*
 * Asks the device for information such as device details, time, real-time walk or bead data and
 * the serial number, and relays the reply to an OnFetchListener. setListener registers the command
 * as OnGettingHandler with CommandController, which then delivers replies to the completion
 * callbacks. Every callback that acts on a reply ends in finish, which sets the state to end and
 * unregisters. The callbacks for device info, real-time walk, bead data and serial number act only
 * while the state is processing. The packet itself comes from BaseCommand's getCommand and
 * sendCommandInstantly, since this class does not override them.
 */
package com.ixletix.shared.beads;

import androidx.annotation.NonNull;

import com.ixletix.shared.ble.BLEManager;
import com.ixletix.shared.listener.OnFetchListener;
import com.ixletix.shared.utilities.Logger;

import jalrivan.com.core.controller.CommandController;
import jalrivan.com.core.enumeration.CommandKit;
import jalrivan.com.core.interfaces.OnGettingHandler;
import jalrivan.com.core.response.BaseResponse;
import jalrivan.com.core.response.BatteryInfoResponse;
import jalrivan.com.core.response.DevicSNNumberResponse;
import jalrivan.com.core.response.DeviceInfoResponse;
import jalrivan.com.core.response.DeviceTimeResponse;
import jalrivan.com.core.response.RealTimeBeadsResponse;
import jalrivan.com.core.response.RealTimeWalkResponse;
import jalrivan.com.core.response.SupportFunctionsResponse;
import jalrivan.com.core.util.DIErrorCode;
import jalrivan.com.core.util.DIException;

public class GetCommand extends BaseCommand implements OnGettingHandler {

    public GetCommand(CommandKit currentCommand) {
        super(currentCommand);
    }

    @Override
    public void setListener(OnFetchListener listener) {
        super.setListener(listener);
        CommandController.shared().addListener(OnGettingHandler.class, this);
    }

    public static GetCommand build(CommandKit currentCommand) {
        return new GetCommand(currentCommand);
    }

    public GetCommand setState(CommandState state) {
        this.state = state;
        return this;
    }

    /**
     * Lets one instance be pointed at a different CommandKit before it runs.
     */
    public GetCommand setCurrentCommand(CommandKit currentCommand) {
        this.currentCommand = currentCommand;
        return this;
    }

    @Override
    public void run() {
        // A failed send reports CommandError and ends at once. A successful send waits for one of
        // the callbacks below.
        if (!sendCommandInstantly()) {
            if (listener != null) {
                listener.onFailure(DIException.build(DIErrorCode.CommandError));
            }

            finish();
        }
    }

    @Override
    public void onUpgrade(BaseResponse result) {
        finish();
    }

    @Override
    public void onGetDeviceInfoCompletion(@NonNull DeviceInfoResponse result) {
        // Outside processing the reply is dropped, and it does not finish the command either.
        if (!state.equals(CommandState.processing)) {
            return;
        }

        if (listener != null) {
            // A false status is passed on as the response's own error.
            if (result.getStatus() && result instanceof DeviceInfoResponse) {
                listener.onSuccess(result);
            } else {
                listener.onFailure(result.getError());
            }
        }

        Logger.w("GetCommand onGetDeviceInfoCompletion", result.toString());

        finish();
    }

    @Override
    public void onGetSupportFunctionsCompletion(SupportFunctionsResponse result) {
        finish();
    }

    @Override
    public void onGetTimeCompletion(@NonNull DeviceTimeResponse result) {
        // Unlike the other data callbacks, this one has no processing check, so the time reaches
        // the listener in any state.
        if (listener != null) {
            listener.onSuccess(result);
        }
        Logger.w("GetCommand onGetTimeCompletion: " + result.toString());

        finish();
    }

    @Override
    public void onGetMacCompletion(String result) {
        finish();
    }

    @Override
    public void onGetBatteryInfoCompletion(BatteryInfoResponse result) {
        finish();
    }

    @Override
    public void onGetRealTimeDataCompletion(@NonNull RealTimeWalkResponse result) {
        // Same processing guard as for device info, so a command that has ended ignores further
        // walk replies.
        if (!state.equals(CommandState.processing)) {
            return;
        }

        if (listener != null) {
            if (result.getStatus() && result instanceof RealTimeWalkResponse) {
                listener.onSuccess(result);
            } else {
                listener.onFailure(result.getError());
            }
        }
        Logger.w("BLE GetCommand onGetRealTimeDataCompletion:" + result.toString());
        finish();
    }

    @Override
    public void onGetRealTimeBodhiCompletion(@NonNull RealTimeBeadsResponse result) {
        if (!state.equals(CommandState.processing)) {
            return;
        }

        if (listener != null) {
            if (result.getStatus() && result instanceof RealTimeBeadsResponse) {
                listener.onSuccess(result);
            } else {
                listener.onFailure(result.getError());
            }
        }
        Logger.w("GetCommand onGetRealTimeBodhiCompletion: " + result.toString());
        finish();
    }

    @Override
    public void onGetDeviceSNNumberCompletion(@NonNull DevicSNNumberResponse result) {
        // Serial number replies follow the same guard and the same status-based success or failure
        // split.
        if (!state.equals(CommandState.processing)) {
            return;
        }

        if (listener != null) {
            if (result.getStatus() && result instanceof DevicSNNumberResponse) {
                listener.onSuccess(result);
            } else {
                listener.onFailure(result.getError());
            }
        }

        finish();
    }

    @Override
    public void finish() {
        // Setting end makes the processing checks reject any reply that still reaches this object.
        state = CommandState.end;

        removeListener();
        CommandController.shared().removeListener(OnGettingHandler.class, this);

        BLEManager.shared().polling();
    }

    @Override
    public int compareTo(@NonNull Object o) {
        // Always 0, so no command is ordered before another.
        return 0;
    }

    @Override
    public void retry() {

    }
}
