/*
 * Keeps the context passed to init, its Resources and the current language in static fields, so
 * any class can resolve strings without holding a context. init must run first: it stores the
 * context, takes its Resources, then applies the language given by DIApplication. Applying the
 * language stores it through DIPreference and, only below Android N (API 24), also calls
 * LanguageUtils.applyChange.
 */
package com.ixletix.shared.utilities;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;

import androidx.annotation.StringRes;

import com.ixletix.DIApplication;
import com.ixletix.shared.DIPreference;

/**
 * Holds the application context and its resources, applies the app language
 * and resolves string resources.
 */

public class ChangeLanguageHelper {
    private static String mLanguage = "";
    private static Context mContext;
    private static Resources mResources;

    public static void init(Context context) {
        mContext = context;
        initResources();
        changeLanguage(DIApplication.getInstance().getAppLocaleLanguage());
    }

    public static Context getContext() {
        return mContext;
    }

    public static String getStringById(@StringRes int resId) {
        // mResources stays null until init runs, so a call made earlier throws
        // NullPointerException.
        String result = mResources.getString(resId);
        if (result != null && result.length() > 0) {
            return result;
        } else {
            return "";
        }
    }

    private static void changeLanguage(String language) {
        mLanguage = language;

        DIPreference.getInstance().setAppLanguage(language);

        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.N) {
            LanguageUtils.applyChange(mContext);
        }
    }

    private static void initResources() {
        mResources = mContext.getResources();
    }
}
