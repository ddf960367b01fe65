/*
 * Starts a download of the latest prayer times when broadcast, choosing the mechanism by platform
 * level. Above API 25 (N_MR1) it schedules a JobScheduler job that runs
 * FetchLatestTimesJobService. On older levels it calls FetchLatestTimesService.acquireStaticLock
 * and then starts that service directly.
 */
package com.alledor.masjidi.receivers;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.alledor.masjidi.jobs.FetchLatestTimesJobService;
import com.alledor.masjidi.service.FetchLatestTimesService;

public class FetchLatestTimes extends BroadcastReceiver {


    public FetchLatestTimes() {
        super();
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
            Log.d("FetchLatestTimes","Will create JobSchedule and Schedule FetchLatestTimesService");
            ComponentName serviceName = new ComponentName(context, FetchLatestTimesJobService.class);
            // The job id is always 0, so scheduling again replaces any pending job with that id
            // rather than queuing a second one.
            JobInfo.Builder builder = new JobInfo.Builder(0, serviceName);
            // No other constraints are set, so this deadline makes the job run within 3000 ms.
            builder.setOverrideDeadline(3000l);
            JobScheduler jobScheduler = context.getSystemService(JobScheduler.class);
            jobScheduler.schedule(builder.build());
        } else {
            Log.d("FetchLatestTimes","Will create context.startservice and start FetchLatestTimesService");
            FetchLatestTimesService.acquireStaticLock(context);
            context.startService(new Intent(context, FetchLatestTimesService.class));
        }

    }


}
