/*
 * Static helpers that convert between hex strings and numbers.
 */
package jalrivan.com.core.util;

import android.util.Log;

public class DIConverter {
    /**
     * Bad input throws NumberFormatException here, unlike convertToInt.
     */
    public static long convertToLong(String hexString) {
        long value = Long.parseLong(hexString, 16);
        return value;
    }
    public static int convertToInt(String hexString) {
        int value = 0;
        try {
            value = Integer.parseInt(hexString, 16);
        } catch (NumberFormatException e) {
            Log.d("Exception", "NumberFormatException ");
        }
        return value;
    }
    public static String convertToHex(int value) {
        String hexString = "";
        try {
            // Negative values print as two's complement, so -1 gives "ffffffff".
            hexString = Integer.toHexString(value);
        } catch (NumberFormatException e) {
            Log.d("Exception", "NumberFormatException ");
        }
        return hexString;
    }
}
