/*
 * Turns the app's chosen language into a Locale and applies it to Android resources, either by
 * building a new Context (wrapContext) or by updating an existing Resources object in place
 * (applyChange). Both read the language through getSetLocale, so an unsupported code falls back to
 * English in each. On API 24+ both also replace the process-wide default LocaleList.
 */
package com.ixletix.shared.utilities;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;
import android.util.DisplayMetrics;

import com.ixletix.DIApplication;

import java.util.Locale;

public class LanguageUtils {
    /**
     * Only es, fr, it, pt and en are recognised; any other code, including an empty one, yields
     * English.
     */
    public static Locale getSetLocale() {
        Locale LOCALE = null;
        String language = DIApplication.getInstance().getAppLocaleLanguage();

        switch (language) {
            case "es":
                LOCALE = new Locale.Builder().setLanguage("es").build();
                break;
            case "fr":
                LOCALE = new Locale.Builder().setLanguage("fr").build();
                break;
            case "it":
                LOCALE = new Locale.Builder().setLanguage("it").build();
                break;
            case "pt":
                LOCALE = new Locale.Builder().setLanguage("pt").build();
                break;
            case "en":
                LOCALE = new Locale.Builder().setLanguage("en").build();
                break;
            default:
                LOCALE = new Locale.Builder().setLanguage("en").build();
                break;
        }

        return LOCALE;
    }

    /**
     * LocaleList exists only from API 24, so callers must check the SDK level first; the locale
     * lives in the returned Context, which the caller has to use in place of the one passed in.
     */
    @TargetApi(Build.VERSION_CODES.N)
    public static Context wrapContext(Context context ) {
        Resources res = context.getResources();
        Locale lang = getSetLocale();
        Configuration conf = res.getConfiguration();
        conf.setLocale(lang);
        LocaleList localeList = new LocaleList(lang);
        LocaleList.setDefault(localeList);
        conf.setLocales(localeList);

        context = context.createConfigurationContext(conf);
        return context;
    }

    public static void applyChange(Context context ) {
        Resources res = context.getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        Locale locale = getSetLocale();
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            conf.setLocale(locale);

            LocaleList localeList = new LocaleList(locale);
            LocaleList.setDefault(localeList);
            conf.setLocales(localeList);
        } else {
            conf.locale = locale;
            try {
                conf.setLayoutDirection(locale);
            }
            catch (Exception e){
                e.printStackTrace();
            }
        }
        // Before N, the legacy locale field and layout direction set above take effect only
        // through this call; a layout-direction failure is printed and otherwise ignored.
        res.updateConfiguration(conf, dm);
    }
}
