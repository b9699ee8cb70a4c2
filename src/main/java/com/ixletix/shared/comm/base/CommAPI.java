/*
 * Server addresses and app credentials. Each URL is the server base + "/api/" + the getter's name
 * in kebab case; ids and page numbers are path segments, the rest are String.format query values.
 * The base comes from Config's scheme and host for the app mode, or from the JVM system property
 * "ixletix.server" when it is set.
 */
package com.ixletix.shared.comm.base;

import com.ixletix.shared.DIPreference;
import com.ixletix.shared.utilities.Config;
import com.ixletix.shared.utilities.CoreConfig;

public class CommAPI {
    public static final String GENDER_MALE = "m";
    public static final String GENDER_FEMALE = "f";

    public static final String DAILY_PRAYER_MORNING = "morning";
    public static final String DAILY_PRAYER_AFTERNOON = "afternoon";
    public static final String DAILY_PRAYER_MIGHT = "night";

    private static final String APP_KEYS = "?secret_access_key=%s&access_key_id=%s";

    public static boolean isDebugMode() {
        return CoreConfig.appMode == CoreConfig.AppMode.debug;
    }

    public static String getAccessKey() {
        return "ixletix-android-access-key";
    }

    public static String getKeyId() {
        return "ixletix-android";
    }

    private static String api(String path) {
        String base = System.getProperty("ixletix.server");
        if (base == null || base.isEmpty()) {
            if (isDebugMode()) {
                base = Config.HTTP_STAGING + "://" + Config.AUTH_STAGING_HOST;
            } else {
                base = Config.HTTP_PRODUCTION + "://" + (DIPreference.getInstance().isSouthAmericanUser()
                        ? Config.AUTH_AZURE_HOST : Config.AUTH_AWS_HOST);
            }
        }
        if (base.endsWith("/")) {
            base = base.substring(0, base.length() - 1);
        }
        return base + "/api/" + path;
    }

    public static String getLoginURL() { return api("login"); }

    public static String getPINCodeURL() { return api("pin-code"); }

    public static String getVerifyURL() { return api("verify"); }

    public static String getMeInfoURL() { return api("me-info"); }

    public static String getUpdateTokenURL() { return api("update-token"); }

    public static String getLogoutURL() { return api("logout"); }

    public static String getMindfulnessesURL() { return api("mindfulnesses"); }

    public static String getRosaryStatisticsURL() { return api("rosary-statistics"); }

    public static String getRosaryProgressURL() { return api("rosary-progress"); }

    public static String getWokoutURL() { return api("wokout"); }

    public static String getUpgradeVersionURL() { return api("upgrade-version"); }

    // args: date, access key, key id
    public static String getDailyReadingURL() {
        return api("daily-reading?date=%s&secret_access_key=%s&access_key_id=%s");
    }

    // args: access key, key id, from, to
    public static String getDailyReadingBetweenURL() {
        return api("daily-reading-between" + APP_KEYS + "&from=%s&to=%s");
    }

    // args: access key, key id, source type, from, to, lang, per page, page
    public static String getNewsURL() {
        return api("news/%8$s?secret_access_key=%1$s&access_key_id=%2$s&source_type=%3$s&from=%4$s&to=%5$s&lang=%6$s&per_page=%7$s");
    }

    // args: id, access key, key id
    public static String getNewsItemURL() { return api("news-item/%s" + APP_KEYS); }

    // args: auth token, page
    public static String getNewsMePrayedURL() { return api("news-me-prayed/%2$s?auth_token=%1$s"); }

    public static String getNewsSendPrayedURL() { return api("news-send-prayed"); }

    // args: id
    public static String getNewsPrayCountURL() { return api("news-pray-count/%s"); }

    // args: access key, key id, page
    public static String getPostsURL() { return api("posts/%3$s?secret_access_key=%1$s&access_key_id=%2$s"); }

    // args: auth token, page
    public static String getPostsMePrayedURL() { return api("posts-me-prayed/%2$s?auth_token=%1$s"); }

    public static String getPostsSendPrayedURL() { return api("posts-send-prayed"); }

    public static String getPostsCreateURL() { return api("posts-create"); }

    // args: id
    public static String getPostsMeItemURL() { return api("posts-me-item/%s"); }

    // args: id
    public static String getPostsReportURL() { return api("posts-report/%s"); }

    // args: id, access key, key id
    public static String getPostsItemURL() { return api("posts-item/%s" + APP_KEYS); }

    public static String getDeleteAccountURL() { return api("delete-account"); }

    // args: access key, key id
    public static String getForceUpdateURL() { return api("force-update" + APP_KEYS); }

    public static String getAppEventsURL() { return api("app-events"); }

    public static String getUserEndpointURL() { return api("user-endpoint"); }
}
