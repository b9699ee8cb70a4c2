/*
 * Thin wrappers over android.util.Log: each level method forwards to the same-named Log call while
 * SHOW_LOG is set, and the one-argument forms use core_config.DOMAIN as the tag. The logCommand
 * and logPositions helpers turn byte or int arrays into space-separated text, write it at error
 * level and return it so callers can reuse the string. The tagged logCommand also reads the shared
 * core_config.appMode and writes nothing in production.
 */
package jalrivan.com.core.util;

import android.util.Log;

public class CoreLogger {
    /**
     * Compile-time constant, so every if (SHOW_LOG) guard below is taken as long as it stays true.
     */
    public static final boolean SHOW_LOG = true;

    public static void v(String tag, String msg) {
        if (SHOW_LOG) {
            Log.v(tag, msg);
        }
    }

    public static void v(String msg) {
        if (SHOW_LOG) {
            Log.v(core_config.DOMAIN, msg);
        }
    }

    public static void d(String tag, String msg) {
        if (SHOW_LOG) {
            Log.d(tag, msg);
        }
    }

    public static void d(String msg) {
        if (SHOW_LOG) {
            Log.d(core_config.DOMAIN, msg);
        }
    }

    public static void i(String tag, String msg) {
        if (SHOW_LOG) {
            Log.i(tag, msg);
        }
    }

    public static void i(String msg) {
        if (SHOW_LOG) {
            Log.i(core_config.DOMAIN, msg);
        }
    }

    public static void w(String tag, String msg) {
        if (SHOW_LOG) {
            Log.w(tag, msg);
        }
    }

    public static void w(String msg) {
        if (SHOW_LOG) {
            Log.w(core_config.DOMAIN, msg);
        }
    }

    public static void e(String tag, String msg) {
        if (SHOW_LOG) {
            Log.e(tag, msg);
        }
    }

    public static void e(String msg) {
        if (SHOW_LOG) {
            Log.e(core_config.DOMAIN, msg);
        }
    }

    /**
     * Returns "" in production and the hex text otherwise; null or empty input returns "Not a
     * command", and that text is logged as well.
     */
    public static String logCommand(String tag, byte[] commandByte) {
        // Commands are not logged in production builds
        if (core_config.appMode == core_config.AppMode.production) {
            return "";
        }
        String ret = "Not a command";
        if (SHOW_LOG) {
            if (commandByte != null && commandByte.length > 0) {
                StringBuilder sb = new StringBuilder(commandByte.length);
                for (byte b : commandByte) {
                    // Each byte becomes two upper-case hex digits and a space, and negative bytes
                    // print unsigned, so {0x0A, (byte)0xFF} gives "0A FF " with a trailing space.
                    sb.append(String.format("%02X ", b));
                }
                String commandString = sb.toString();
                Log.e(tag, commandString);
                ret = commandString;
            } else {
                e(tag, ret);
            }
        }
        return ret;
    }

    /**
     * Renders bytes the same way as the tagged overload but uses a fixed tag, and it logs whatever
     * the appMode.
     */
    public static String logCommand(byte[] commandByte) {
        String ret = "Not a command";
        if (SHOW_LOG) {
            if (commandByte != null && commandByte.length > 0) {
                StringBuilder sb = new StringBuilder(commandByte.length);
                for (byte b : commandByte) {
                    sb.append(String.format("%02X ", b));
                }
                String commandString = sb.toString();
                Log.e("BODHI", commandString);
                ret = commandString;
            } else {
                e("BODHI", ret);
            }
        }
        return ret;
    }

    /**
     * Joins ints with spaces, so {3, 12} gives "3 12 ", which is logged with a "positions: "
     * prefix and returned without it; null or empty input logs a fixed message and returns "".
     */
    public static String logPositions(int[] positions) {
        String ret = "";
        if (SHOW_LOG) {
            if (positions != null && positions.length > 0) {
                StringBuilder sb = new StringBuilder(positions.length);
                for (int position : positions) {
                    sb.append(String.format("%d ", position));
                }
                String tmp = sb.toString();
                e("BODHI", "positions: " + tmp);
                ret = tmp;
            } else {
                String msg = "positions: wrong positions";
                e("BODHI", msg);
            }
        }
        return ret;
    }
}
