/*
 * Integer codes for connection state, as returned by getConnectionState(). The values 0 to 6 are
 * all distinct, and the base class answers 5 when it has no state to report.
 */
package com.ixletix.bluetooth.base;

public class State {
    public static final int STATE_NONE = 0;       // we're doing nothing
    public static final int STATE_LISTEN = 1;     // now listening for incoming connections
    public static final int STATE_CONNECTING = 2; // now initiating an outgoing connection
    public static final int STATE_CONNECTED = 3;  // now connected to a remote device
    public static final int STATE_DISCONNECTED = 4; // disconnected to a remote device
    public static final int STATE_UNKNOWN = 5; // unknown state
    public static final int STATE_GOT_CHARACTERISTICS = 6; // characteristics discovered


}
