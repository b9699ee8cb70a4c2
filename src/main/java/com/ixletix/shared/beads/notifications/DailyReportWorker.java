/*
 * Posts the daily report notification when the preference allows it. It then reschedules itself as
 * a one-shot job 24 hours later, so each run sets up the next under DAILY_REPORT_TAG.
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

public class DailyReportWorker extends Worker {

    private long totalSteps = 0L;
    private long totalDistance = 0L;
    private long totalCalories = 0L;

    public DailyReportWorker(@NonNull Context appContext, @NonNull WorkerParameters params) {
        super(appContext, params);
    }

    @Override
    public Result doWork() {
        Logger.e("onReceive Daily Report Worker =============  ");

        // The preference gates only the notification. The reschedule below runs either way, so
        // turning the setting off does not end the daily chain.
        if (DIPreference.getInstance().isNotifyGoalAchieve()) {
            BeadsNotifyManager.notifyDailyReportAlertTime();
        }

        //Stop Worker
        WorkManager.getInstance().cancelAllWorkByTag("DAILY_REPORT_TAG");

        //Set Worker
        OneTimeWorkRequest dailyReportWorker = new OneTimeWorkRequest.Builder(DailyReportWorker.class)
                .setInitialDelay(24, TimeUnit.HOURS)
                .addTag("DAILY_REPORT_TAG")
                .build();
        // Tagged work is cancelled just before this enqueue, so at most one pending request with
        // this tag remains.
        WorkManager.getInstance().enqueue(dailyReportWorker);

        return Result.success();
    }
}
