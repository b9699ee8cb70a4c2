/*
 * Posts the evening prayer notification when reminders are enabled, then schedules another run of
 * itself 24 hours later under PRAY_EVENING_TAG. Existing tagged work is cancelled first, so one
 * request stays pending.
 */
package com.ixletix.shared.beads.notifications;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.ixletix.shared.DIPreference;
import com.ixletix.shared.utilities.Logger;

import java.util.concurrent.TimeUnit;

public class PrayEveningWorker extends Worker {

    public PrayEveningWorker(@NonNull Context appContext, @NonNull WorkerParameters params) {
        super(appContext, params);
    }

    @Override
    public Result doWork() {
        Logger.e("onReceive Pray Evening Worker =============  ");
        // Only the notification depends on the preference. The next run is queued regardless, so
        // the chain keeps going even with reminders off.
        if (DIPreference.getInstance().isNotifyPrayReminder()) {
            BeadsNotifyManager.notifyEveningAlertTime();
        }

        //Stop Worker
        WorkManager.getInstance().cancelAllWorkByTag("PRAY_EVENING_TAG");

        //Set Worker
        OneTimeWorkRequest prayEveningWorker = new OneTimeWorkRequest.Builder(PrayEveningWorker.class)
                .setInitialDelay(24, TimeUnit.HOURS)
                .addTag("PRAY_EVENING_TAG")
                .build();
        WorkManager.getInstance().enqueue(prayEveningWorker);

        return Result.success();
    }
}
