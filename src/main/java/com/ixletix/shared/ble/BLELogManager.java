/*
 * Reassembles a multi-packet log transfer from the bead device. initBLELog clears all state, and
 * processResponse accepts a first packet, then only the next packet number in sequence. When the
 * last packet arrives, it broadcasts com.ixletix.ble.log.update, and readers take the
 * collected responses from getLogResponseList.
 */
package com.ixletix.shared.ble;

import android.content.Context;
import android.content.Intent;

import com.ixletix.DIApplication;
import com.ixletix.shared.utilities.Logger;

import jalrivan.com.core.response.LogResponse;

import java.util.ArrayList;
import java.util.List;

public class BLELogManager {

    private static BLELogManager instance;

    private Context context;
    /**
     * packageCount is the total announced by the first packet, and packageIndex is the last
     * accepted packet number. Both at zero mean no transfer is in progress.
     */
    private int packageCount = 0;
    private int packageIndex = 0;

    private List<LogResponse> LogResponseList = new ArrayList<>();

    /**
     * Returns the live list, not a copy. Its contents survive a completed transfer until
     * initBLELog clears them.
     */
    public List<LogResponse> getLogResponseList() {
        return LogResponseList;
    }

    //singleton class
    public static BLELogManager shared() {
        if (instance == null) {
            synchronized (BLELogManager.class) {
                if (instance == null) {
                    instance = new BLELogManager();
                }
            }
        }
        return instance;
    }

    public void initBLELog() {
        packageCount = 0;
        packageIndex = 0;
        LogResponseList.clear();
    }

    public void processResponse(LogResponse response) {

        // A first packet is ignored when it announces zero packets; any other starts a new
        // transfer, also when an earlier one lost a packet.
        if (response.isFirst()) {
            if (response.getPacketCount() > 0) {
                getLogResponseList().add(response);
                packageCount = response.getPacketCount();
                packageIndex = response.getPacket();
                Logger.d("first BLE OnData Received " +
                        "responseid: " + response.getPacket() +
                        ",packageIndex: " + packageIndex +
                        ", packageCount: " + packageCount);
                if (response.getPacket() == packageCount) {
                    DIApplication.getInstance().sendBroadcast(new Intent("com.ixletix.ble.log.update"));
                    packageCount = 0;
                    packageIndex = 0;
                }
            }

        } else if ((packageCount > 0) && (response.getPacket() == (packageIndex + 1))) {
            Logger.d("BLE OnData Received " +
                    "responseid: " + response.getPacket() +
                    ",packageIndex: " + packageIndex +
                    ", packageCount: " + packageCount);

            // Duplicates and gaps are dropped. With first packet 1 of count 3, packets 2 then 3
            // are accepted, and at 3 the broadcast fires and the counters reset; a repeated 2, or
            // a jump from 1 to 3, is ignored.
            getLogResponseList().add(response);
            packageIndex++;
            if (response.getPacket() == packageCount) {
                DIApplication.getInstance().sendBroadcast(new Intent("com.ixletix.ble.log.update"));
                packageCount = 0;
                packageIndex = 0;
            }

        }
    }

}
