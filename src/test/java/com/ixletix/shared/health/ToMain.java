package com.ixletix.shared.health;

import androidx.test.core.app.ApplicationProvider;
import com.google.android.material.tabs.TabLayout;
import com.ixletix.Launch;
import com.ixletix.shared.realm.RealmManager;
import com.ixletix.Steps;
import com.ixletix.stubs.bead.Bead;

/** Steps of the health and settings tests. */
public final class ToMain {

    private ToMain() {
    }

    /** From the start: logs in, names the user, skips pairing; ends on MainActivity's dashboard. */
    public static void logInToMain(Launch phone, String email) throws Exception {
        // a new phone: the app's local store starts empty (the stand-in's lives on across tests)
        RealmManager.getInstance().deleteAll();
        phone.begin();
        Steps.reachMain(phone, email, "Ann");
    }

    /** Taps the statistics tab 0..3 (day, week, month, year). */
    public static void tapTab(Launch phone, int tab) throws Exception {
        ((TabLayout) phone.find("tabs")).getTabAt(tab).view.performClick();
        phone.run("wait 0.5");
    }

    /** Puts a bead in reach and pairs it from Settings; ends on the screen after pairing. */
    public static void pairBead(Launch phone) throws Exception {
        Bead.putInReach(ApplicationProvider.getApplicationContext());
        if (phone.find("txv_weight") != null) {
            // paired in a test before (the app keeps it in static settings): the app links to the bead and asks for the health profile
            phone.run("wait 2", "tap btn_save", "wait 2", "tap Not now");
            return;
        }
        phone.run("tap bottom_navigation_bar_item_container 4", "tap new_paired_layout", "wait 2", "tap btn_send", "wait 4", "tap btn_save", "wait 2", "tap Not now");
    }
}
