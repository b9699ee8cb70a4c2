/*
 * The app's log calls: each level forwards to android.util.Log while Config.SHOW_LOG is set; the
 * one-argument forms use Config.BASE_TAG as the tag.
 */
package com.ixletix.shared.utilities;

import android.util.Log;

public class Logger {

    public static void d(String tag, String msg) {
        if (Config.SHOW_LOG) {
            Log.d(tag, msg);
        }
    }

    public static void d(String msg) {
        d(Config.BASE_TAG, msg);
    }

    public static void i(String tag, String msg) {
        if (Config.SHOW_LOG) {
            Log.i(tag, msg);
        }
    }

    public static void w(String tag, String msg) {
        if (Config.SHOW_LOG) {
            Log.w(tag, msg);
        }
    }

    public static void w(String msg) {
        w(Config.BASE_TAG, msg);
    }

    public static void e(String tag, String msg) {
        if (Config.SHOW_LOG) {
            Log.e(tag, msg);
        }
    }

    public static void e(String msg) {
        e(Config.BASE_TAG, msg);
    }
}
