/*
 * Facts about the app and the device: the locale sent at login, the device name sent with the push
 * token, and an app/device summary written to the log and to exported log files.
 */
package com.ixletix.shared.utilities;

import android.os.Build;

import com.ixletix.BuildConfig;

import java.util.Locale;

public class SystemHelper {
    private static SystemHelper instance;

    public static synchronized SystemHelper shared() {
        if (instance == null) {
            instance = new SystemHelper();
        }
        return instance;
    }

    public static String getLocal() {
        return Locale.getDefault().toLanguageTag();
    }

    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER;
        String model = Build.MODEL == null ? "" : Build.MODEL;
        if (model.toLowerCase(Locale.US).startsWith(manufacturer.toLowerCase(Locale.US))) {
            return model;
        }
        return manufacturer + " " + model;
    }

    public String getAPPInfo() {
        return "App: " + BuildConfig.APPLICATION_ID + " " + BuildConfig.VERSION_NAME + " (" + BuildConfig.VERSION_CODE + ")"
                + "\nDevice: " + getDeviceName()
                + "\nAndroid: " + Build.VERSION.RELEASE + " (SDK " + Build.VERSION.SDK_INT + ")"
                + "\nLocale: " + getLocal();
    }
}
