/*
 * Base for device info requests: each instance carries one CommandKit, which getCommand maps to a
 * request byte array. sendCommandInstantly hands those bytes to the shared BLEManager and moves
 * the command from idle to processing or end. Subclasses supply retry and finish. The optional
 * OnFetchListener is held here for them to report results.
 */
package com.ixletix.shared.beads;

import androidx.annotation.Nullable;

import com.ixletix.shared.ble.BLEManager;
import com.ixletix.shared.listener.OnFetchListener;

import jalrivan.com.core.command.info.GetBattertInfoKit;
import jalrivan.com.core.command.info.GetDeviceInfoKit;
import jalrivan.com.core.command.info.GetDeviceSNNumberKit;
import jalrivan.com.core.command.info.GetDeviceTimeKit;
import jalrivan.com.core.command.info.GetMacAddress;
import jalrivan.com.core.command.info.GetRealTimeBeads;
import jalrivan.com.core.command.info.GetRealTimeWalkKit;
import jalrivan.com.core.command.info.GetSupportFunctionsKit;
import jalrivan.com.core.enumeration.CommandKit;

/**
 * 控制器命令的基类
 *
 */

public abstract class BaseCommand implements Runnable, Comparable {
    /**
     * Set once in the constructor, and the only input getCommand uses to pick the request bytes.
     */
    protected CommandKit currentCommand;
    /**
     * Starts idle. sendCommandInstantly sets it to processing or end, and setSatate lets callers
     * set it directly.
     */
    protected CommandState state;
    /**
     * Only stored here. Nothing in this class reads it.
     */
    protected boolean shouldRetry = false;
    protected OnFetchListener listener;

    public BaseCommand(CommandKit commandKit) {
        currentCommand = commandKit;
        state = CommandState.idle;
        shouldRetry = false;
    }

    public void setListener(OnFetchListener listener) {
        this.listener = listener;
    }

    public void removeListener() {
        listener = null;
    }

    public CommandKit getCurrentCommand() {
        return currentCommand;
    }

    public void setSatate(CommandState state) {
        this.state = state;
    }

    /**
     * Returns this so the flag can be set in the same expression that creates the command.
     */
    public BaseCommand setShouldRetry(boolean shouldRetry) {
        this.shouldRetry = shouldRetry;
        return this;
    }

    public boolean isFinished() {
        return state == CommandState.end;
    }

    public boolean isIdle() {
        return state == CommandState.idle;
    }

    public boolean isProcessing() {
        return state == CommandState.processing;
    }

    /**
     * Any CommandKit value not listed below falls through to null, and sendCommandInstantly passes
     * that null on to sendCommand unchanged.
     */
    @Nullable
    protected byte[] getCommand() {
        if (currentCommand == CommandKit.InfoBattery) {
            return GetBattertInfoKit.getCommand();
        } else if (currentCommand == CommandKit.InfoFunctions) {
            return GetSupportFunctionsKit.getCommand();
        } else if (currentCommand == CommandKit.InfoWalk) {
            return GetRealTimeWalkKit.getCommand();
        } else if (currentCommand == CommandKit.InfoMac) {
            return GetMacAddress.getCommand();
        } else if (currentCommand == CommandKit.InfoTime) {
            return GetDeviceTimeKit.getCommand();
        } else if (currentCommand == CommandKit.InfoTotalLaps) {
            return GetRealTimeBeads.getCommand();
        } else if (currentCommand == CommandKit.GetDeviceInfo) {
            return GetDeviceInfoKit.getCommand();
        } else if (currentCommand == CommandKit.SNNumber) {
            return GetDeviceSNNumberKit.getCommand();
        }
        return null;
    }

    /**
     * There is no queueing here. If sendCommand returns false the state becomes end rather than
     * idle, so a failed send counts as finished.
     */
    public boolean sendCommandInstantly() {
        byte[] command = getCommand();
        boolean success = BLEManager.shared().sendCommand(command);
        if (success) {
            this.state = CommandState.processing;
        } else {
            this.state = CommandState.end;
        }
        return success;
    }

    public abstract void retry();

    public abstract void finish();


}
