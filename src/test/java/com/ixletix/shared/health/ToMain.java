package com.ixletix.shared.health;

import androidx.test.core.app.ApplicationProvider;
import androidx.work.Configuration;
import androidx.work.testing.SynchronousExecutor;
import androidx.work.testing.WorkManagerTestInitHelper;
import com.ixletix.Launch;
import com.ixletix.Steps;

/** Steps of the health and settings tests. */
public final class ToMain {

    private ToMain() {
    }

    /** From the start: logs in, names the user, skips pairing; ends on MainActivity's dashboard. */
    public static void logInToMain(Launch phone, String email) throws Exception {
        // the workers run in the test's thread; their delays pass when the test says so
        WorkManagerTestInitHelper.initializeTestWorkManager(ApplicationProvider.getApplicationContext(),
                new Configuration.Builder().setExecutor(new SynchronousExecutor()).build());
        phone.begin();
        Steps.logIn(phone, email);
        phone.run("type edit_name Ann", "tap btn_send", "wait 2", "tap btn_skip", "wait 2", "tap Not now", "tap btn_gotit");
    }
}
