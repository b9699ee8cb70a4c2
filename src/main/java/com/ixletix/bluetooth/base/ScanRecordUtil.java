/*
 * Parses the raw advertisement bytes of a scan record: a run of [length][type][data] structures.
 * Manufacturer-specific data (type 0xFF) is keyed by its little-endian company id and holds the
 * bytes after that id.
 */
package com.ixletix.bluetooth.base;

import android.util.SparseArray;

import java.util.Arrays;

public class ScanRecordUtil {
    private static final int DATA_TYPE_MANUFACTURER_SPECIFIC_DATA = 0xFF;

    private final SparseArray<byte[]> manufacturerSpecificData = new SparseArray<>();

    public static ScanRecordUtil parseFromBytes(byte[] scanRecord) {
        ScanRecordUtil record = new ScanRecordUtil();
        int i = 0;
        while (scanRecord != null && i < scanRecord.length) {
            int length = scanRecord[i] & 0xFF;
            // A zero length ends the significant part; a structure running past the end is dropped.
            if (length == 0 || i + 1 + length > scanRecord.length) {
                break;
            }
            int type = scanRecord[i + 1] & 0xFF;
            if (type == DATA_TYPE_MANUFACTURER_SPECIFIC_DATA && length >= 3) {
                int companyId = ((scanRecord[i + 3] & 0xFF) << 8) | (scanRecord[i + 2] & 0xFF);
                record.manufacturerSpecificData.put(companyId, Arrays.copyOfRange(scanRecord, i + 4, i + 1 + length));
            }
            i += length + 1;
        }
        return record;
    }

    public SparseArray<byte[]> getManufacturerSpecificData() {
        return manufacturerSpecificData;
    }
}
