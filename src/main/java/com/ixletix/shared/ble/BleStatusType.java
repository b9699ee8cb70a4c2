/*
 * Two BLE link states whose toString returns a capitalized label, "Connecting" or "Connected",
 * instead of the constant name.
 */
package com.ixletix.shared.ble;

public enum BleStatusType {
    connecting, connected;

    @Override
    public String toString() {
        switch (this) {
            case connecting:
                return "Connecting";
            case connected:
                return "Connected";
            default:
                return "";
        }

    }
}
