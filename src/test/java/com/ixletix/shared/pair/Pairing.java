package com.ixletix.shared.pair;

import com.ixletix.Launch;
import com.ixletix.Steps;

/** Steps to and through the pairing screens, as the user takes them. */
public final class Pairing {

    private Pairing() {
    }

    /** From the welcome screen: logs a new user in, names them and stops at the pairing screen. */
    public static void toPairing(Launch phone, String email) throws Exception {
        Steps.logIn(phone, email);
        phone.run("type edit_name Bob", "tap btn_send");
    }

    /** A new user pairs the bead found by scan and saves the health profile: the dashboard. */
    public static void paired(Launch phone, String email) throws Exception {
        phone.begin();
        toPairing(phone, email);
        phone.run("wait 3", "tap btn_send", "wait 8", "tap btn_save", "wait 3");
    }
}
