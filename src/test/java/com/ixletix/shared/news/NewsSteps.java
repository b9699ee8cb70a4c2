package com.ixletix.shared.news;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.view.View;
import androidx.test.core.app.ApplicationProvider;
import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.ixletix.Launch;
import com.ixletix.Steps;
import org.robolectric.Shadows;

/** Steps the news, posts and daily-readings tests share. */
public final class NewsSteps {

    private NewsSteps() {
    }

    /** From the welcome screen: logs in, names the user, skips pairing and lands on the main screen. */
    public static void reachMain(Launch phone, String email, String name) throws Exception {
        startAsAPhone();
        Steps.logIn(phone, email);
        phone.run("type edit_name " + name, "tap btn_send", "wait 1", "tap btn_skip", "wait 1", "tap Not now", "tap btn_gotit");
    }

    /** What a phone does for an installed app: grants its install-time permissions, starts its providers. */
    private static void startAsAPhone() throws Exception {
        Application app = ApplicationProvider.getApplicationContext();
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN);
        for (ProviderInfo p : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
            try {
                app.getContentResolver().acquireContentProviderClient(p.authority).close(); // Robolectric creates it here
            } catch (Throwable e) {
                System.out.println("(provider " + p.name + " did not start: " + e + ")");
            }
        }
        // the build has no google-services resources, so Firebase's provider made no default app
        if (FirebaseApp.getApps(app).isEmpty()) {
            FirebaseApp.initializeApp(app, new FirebaseOptions.Builder()
                    .setApplicationId("1:1:android:1").setProjectId("stand-in").setApiKey("AIza" + "0".repeat(35)).build());
        }
    }

    /** Taps a shown text as a finger does: the nearest clickable view holding it takes the tap. */
    public static void tapText(Launch phone, String text) throws Exception {
        View v = phone.find(text);
        while (v != null && !v.isClickable()) v = v.getParent() instanceof View ? (View) v.getParent() : null;
        v.performClick();
        phone.run("wait 1");
    }

    /** Selects a tab of the bottom bar (its items have no titles to tap). */
    public static void tab(Launch phone, int position) throws Exception {
        ((BottomNavigationBar) phone.find("bottom_navigation_bar")).selectTab(position);
        phone.run("wait 1");
    }
}
