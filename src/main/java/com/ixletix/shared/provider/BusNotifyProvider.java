/*
 * Keeps one Otto Bus for the whole process; ThreadEnforcer.ANY allows posting and registering from
 * any thread.
 */
package com.ixletix.shared.provider;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

public class BusNotifyProvider {

    private static final Bus BUS = new Bus(ThreadEnforcer.ANY);

    public static Bus getInstance(){
        return BUS;
    }

    private BusNotifyProvider(){}
}
