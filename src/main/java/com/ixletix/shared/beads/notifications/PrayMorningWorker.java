/*
 * Posts the morning prayer notification when reminders are enabled, then queues itself again with
 * a 24 hour delay under PRAY_MORNING_TAG. Earlier tagged work is cancelled first, so only the new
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

public class PrayMorningWorker extends Worker {

    public PrayMorningWorker(@NonNull Context appContext, @NonNull WorkerParameters params) {
        super(appContext, params);
    }

    @Override
    public Result doWork() {
        Logger.e("onReceive Pray Morning Worker =============  ");
        // The preference gates only the notification. The reschedule below always runs, so the
        // daily chain continues with reminders off.
        if (DIPreference.getInstance().isNotifyPrayReminder()) {
            BeadsNotifyManager.notifyMorningAlertTime();
        }

        //Stop Worker
        WorkManager.getInstance().cancelAllWorkByTag("PRAY_MORNING_TAG");

        //Set Worker
        OneTimeWorkRequest prayMorningWorker = new OneTimeWorkRequest.Builder(PrayMorningWorker.class)
                .setInitialDelay(24, TimeUnit.HOURS)
                .addTag("PRAY_MORNING_TAG")
                .build();
        WorkManager.getInstance().enqueue(prayMorningWorker);

        return Result.success();
    }
}
