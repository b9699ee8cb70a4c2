/*
 * Requests the device serial number and turns the reply into a part number, a 12-digit serial and
 * a derived FGSNID string. The reply is converted to hex text and must start with the bytes 0x32
 * 0x0A, followed by 14 decimal digits in bytes 2 to 8. Otherwise the response is returned with
 * none of those fields set. A static table, filled on first use, maps the two-digit part number to
 * the prefix that starts the FGSNID.
 */
package jalrivan.com.core.command.info;

import android.util.ArrayMap;
import android.util.Log;

import jalrivan.com.core.enumeration.CommandKit;
import jalrivan.com.core.response.DevicSNNumberResponse;

import java.util.Map;

public class GetDeviceSNNumberKit extends BaseInfoKit {

    private static Map<String, String> SKUSNList;

    /**
     * Fills the table only on the first call; every later call returns here at once.
     */
    private static void setSKUSNList(){
        if (SKUSNList != null) {
            return;
        }
        SKUSNList = new ArrayMap<>();
        SKUSNList.put("01", "HMHXGWW001");
        SKUSNList.put("02", "HMHXGWW006");
        SKUSNList.put("03", "HMHXGWW007");
        SKUSNList.put("04", "HMHXGWW002");
        SKUSNList.put("05", "HMHXGWW003");
        SKUSNList.put("06", "HMHXGWW004");
        SKUSNList.put("07", "HMHXGWW005");
        SKUSNList.put("08", "HMHXGWW008");
        SKUSNList.put("09", "HMHXGWW009");
        SKUSNList.put("10", "HMHXGWW010");
        SKUSNList.put("11", "HMHXGWW011");
        SKUSNList.put("12", "HMHXGWW012");
        SKUSNList.put("13", "HMHXGWW013");
        SKUSNList.put("14", "HMHXGWW014");
        SKUSNList.put("15", "HMHXGWW015");
        SKUSNList.put("16", "HMHXGWW016");
        SKUSNList.put("17", "HMHXGWW017");
        SKUSNList.put("18", "HMHXGWW018");
        SKUSNList.put("19", "HMHXGWW019");
        SKUSNList.put("20", "HMHXGWW020");
    }

    public GetDeviceSNNumberKit(CommandKit action, byte[] value) {
        super(action, value);
    }

    public static byte[] getCommand() {
        byte[] param = new byte[]{};
        return new GetDeviceSNNumberKit(CommandKit.SNNumber, param).makeCommand();
    }

    public static DevicSNNumberResponse getResponse(byte[] value) {
        DevicSNNumberResponse response = DevicSNNumberResponse.getResponse();
        setSKUSNList();

        // Convert the value array to a hex string
        String hexResponse = byteArrayToHex(value);

        // The response must start with '320A'
        if (!hexResponse.substring(0, 4).equalsIgnoreCase("320A")) {
            // Reached when the first two bytes are not 0x32 0x0A; the hex text is lowercase, hence
            // the case-insensitive compare.
            return response;
        }
        // Check that it is numeric
        String snid = hexResponse.substring(4, 18);
        // Hex characters 4 to 17 are bytes 2 to 8, and hex text never contains a dot, so the
        // pattern passes only when all 14 nibbles are 0 to 9. A reply shorter than nine bytes
        // makes the substring call above throw StringIndexOutOfBoundsException.
        if (!snid.matches("\\d+(?:\\.\\d+)?")) {
            return response;
        }

        // setup info
        String pn = snid.substring(0, 2);
        // Example: bytes 2 to 8 of 01 12 30 00 45 60 19 give the digits "01123000456019", so pn is
        // "01" and snid becomes "123000456019".
        snid = snid.substring(2);
        // Digits 3 to 8 of snid are the serial ("000456" in the example), and digits 9 to 11 are
        // the tail ("019").
        String serialStr = snid.substring(3, 9);
        String tailerStr = snid.substring(9);

        try {
            // Six decimal digits top out at 999999 (hex F423F), so %05X always yields exactly five
            // digits; 456 becomes "001C8".
            int serial = Integer.valueOf(serialStr);

            // Generate the FGSNID Hex String.
            String serialHex = String.format("%05X", serial);
            String skuSN = SKUSNList.get(pn);

            String lastHex = "00";
            // Only a tail of "019" changes the marker; any other tail keeps "00".
            if (tailerStr.equals("019")) {
                lastHex = "0J";
            }

            // In the example this joins the table entry for "01", "123", "001C8", "0J" and "01".
            String fgsnid = skuSN + snid.substring(0, 3) + serialHex + lastHex + "01";
            response.setPn(pn);
            response.setSnid(snid);
            response.setFgsnid(fgsnid);
        } catch (NumberFormatException e) {
            Log.d("Exception", "NumberFormatException ");
        }
        return response;
    }

    /**
     * Formats each byte unsigned, so (byte) 0x9A appears as "9a".
     */
    private static String byteArrayToHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for(byte b: bytes){
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
