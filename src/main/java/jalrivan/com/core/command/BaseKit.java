/*
 * Builds the fixed 20-byte command frames sent to the device and supplies the byte and hex helpers
 * that subclasses use to decode replies. A frame is the CommandKit id and key followed by 18 value
 * bytes, which are zero-padded or truncated at construction so makeCommand can always copy exactly
 * 18. The decoding helpers turn bytes into uppercase hex text and hand it to DIConverter, so
 * multi-byte fields are assembled in the order the caller passes the bytes.
 */
package jalrivan.com.core.command;

import jalrivan.com.core.enumeration.CommandKit;
import jalrivan.com.core.interfaces.CommandHandler;
import jalrivan.com.core.util.DIConverter;

import java.math.BigInteger;

public class BaseKit implements CommandHandler {

    public static final int TOTAL_COMMAND_LENGTH = 20;
    private static final int TOTAL_VALUE_LENGTH = 18;
    /**
     * Subclasses treat this zero status byte as success, alongside their own success codes.
     */
    public static final byte NOT_HANDLING = (byte) 0x00;

    //region Property
    private CommandKit commandKit;
    /**
     * Payload for frame bytes 2 to 19; the two-argument constructors always make it exactly 18
     * long.
     */
    private byte[] values;

    protected byte[] getValues() {
        return values;
    }
    //endregion

    //region Initial
    public BaseKit(CommandKit kit, byte value) {
        this(kit, new byte[] { value });
    }

    /**
     * Copies the first 18 bytes of value and leaves the rest zero, so a 4-byte value gets 14
     * trailing zeros and a 25-byte value loses its last 7. A null value throws
     * NullPointerException on value.length.
     */
    public BaseKit(CommandKit kit, byte[] value) {
        commandKit = kit;
        values = createNullCmd(TOTAL_VALUE_LENGTH);
        for (int i = 0; i < values.length; i++) {
            if (i < value.length) {
                values[i] = value[i];
            }
        }
    }

    /**
     * Stores the array as given, with no padding and no CommandKit.
     */
    public BaseKit(byte[] value) {
        values = value;
    }
    //endregion

    @Override
    public byte[] makeCommand() {
        byte[] cmd = createNullCmd(TOTAL_COMMAND_LENGTH);
        cmd[0] = commandKit.getCommandId();
        cmd[1] = commandKit.getCommandKey();
        byte[] value = getValues();
        for (int j = 0; j < TOTAL_VALUE_LENGTH; j++) {
            cmd[j + 2] = value[j];
        }
        return cmd;
    }

    @Override
    public byte[] createNullCmd(int length) {
        byte[] cmd = new byte[length];
        for (int i = 0; i < cmd.length; i++) {
            cmd[i] = 0;
        }
        return cmd;
    }

    /**
     * Formats value as hex text and narrows DIConverter's result to a byte.
     */
    protected static byte getByte(int value) {
        return (byte) DIConverter.convertToInt(Integer.toHexString(value));
    }

    /**
     * toByteArray returns the minimal big-endian two's-complement form, so 255 ("ff") gives {0x00,
     * 0xFF} with a sign byte and 256 gives {0x01, 0x00}. A negative int yields five bytes, since
     * its hex is eight unsigned digits: -1 gives {0x00, 0xFF, 0xFF, 0xFF, 0xFF}.
     */
    protected static byte[] getBytes(int value) {
        String hex = Integer.toHexString(value);
        BigInteger bigInteger = new BigInteger(hex, 16);
        return bigInteger.toByteArray();
    }

    protected static byte[] getBytes(long value) {
        String hex = Long.toHexString(value);
        BigInteger bigInteger = new BigInteger(hex, 16);
        return bigInteger.toByteArray();
    }

    /**
     * Decodes with the platform default charset.
     */
    protected static String getAscii(byte[] value) {
        return new String(value);
    }

    protected static int getInt(byte a) {
        return DIConverter.convertToInt(getString(a));
    }

    protected static long getLong(String a) {
        return DIConverter.convertToLong(a);
    }

    protected static long getLong(byte a) {
        return getLong(getString(a));
    }

    protected static long getLong(byte a, byte b) {
        return getLong(getString(a, b));
    }

    protected static long getLong(byte a, byte b, byte c) {
        return getLong(getString(a, b, c));
    }

    protected static long getLong(byte a, byte b, byte c, byte d) {
        return getLong(getString(a, b, c, d));
    }

    protected static int getInt(byte a, byte b) {
        return DIConverter.convertToInt(getString(a, b));
    }

    /**
     * %02X prints a Byte unsigned, so (byte) 0xAB gives "AB" rather than a negative number.
     */
    protected static String getString(byte a) {
        return "" + String.format("%02X", a);
    }

    /**
     * The first argument supplies the leftmost digits, so (0x12, 0x34) yields "1234"; callers
     * reverse byte order here to read little-endian fields.
     */
    protected static String getString(byte a, byte b) {
        return String.format("%02X", a) + String.format("%02X", b);
    }

    protected static String getString(byte a, byte b, byte c) {
        return String.format("%02X", a) + String.format("%02X", b) + String.format("%02X", c);
    }

    protected static String getString(byte a, byte b, byte c, byte d) {
        return String.format("%02X", a) + String.format("%02X", b) + String.format("%02X", c) + String.format("%02X", d);
    }

    /**
     * True only when both bytes are equal; callers pass the expected flag value first.
     */
    protected static boolean getBoolean(byte a, byte b) {
        return b == a;
    }
}
