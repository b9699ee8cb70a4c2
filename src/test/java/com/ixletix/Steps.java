package com.ixletix;

/** Steps that several jobs' tests take from the start, as the user takes them. */
public final class Steps {

    private Steps() {
    }

    /** From the welcome screen: logs in by e-mail with the PIN the server stand-in mailed. */
    public static void logIn(Launch phone, String email) throws Exception {
        phone.run("tap start_btn", "type edit_email " + email, "tap btn_send", "wait 1", "tap Agree", "wait 1");
        phone.run("type edit_verify_code " + Launch.pinFor(email), "tap btn_send", "wait 2");
    }

    /** From the welcome screen: logs in, names the user, skips pairing and lands on the dashboard. */
    public static void reachMain(Launch phone, String email, String name) throws Exception {
        // the app keeps its login in static state across the tests of one class, as across starts
        if (phone.find("start_btn") == null) return;
        phone.run("bead away"); // without the bead: once found, its pairing screen would lie over Skip
        logIn(phone, email);
        phone.run("type edit_name " + name, "tap btn_send", "wait 1", "tap btn_skip", "wait 1", "tap Not now", "tap btn_gotit");
    }
}
