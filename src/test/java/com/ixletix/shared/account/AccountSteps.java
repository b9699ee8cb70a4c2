package com.ixletix.shared.account;

import com.ixletix.Launch;
import com.ixletix.Steps;
import com.ixletix.shared.DIPreference;

/** Steps the account tests share. */
final class AccountSteps {

    private AccountSteps() {
    }

    /** Starts the app signed out: its login lives in static state across the tests of a class. */
    static void begin(Launch phone) throws Exception {
        if (DIPreference.getInstance().isLogin()) DIPreference.getInstance().logoutData();
        phone.begin();
    }

    /** A new user logs in, names themself, skips pairing and lands on the dashboard. */
    static void toDashboard(Launch phone, String email, String name) throws Exception {
        begin(phone);
        Steps.reachMain(phone, email, name);
        phone.run("wait 1");
    }

    /** ... and opens the settings tab. */
    static void toSettings(Launch phone, String email, String name) throws Exception {
        toDashboard(phone, email, name);
        phone.run("tap bottom_navigation_bar 4", "wait 1");
    }
}
