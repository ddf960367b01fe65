package com.alledor.masjidi.jobs;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;
import android.util.Log;

import com.alledor.masjidi.utils.FetchLatestTimesUtils;

public class FetchLatestTimesJobService extends JobService {


	@Override
	public boolean onStartJob(final JobParameters jobParameters) {
		Log.d("FetchLtTimesJbSvc", "In onHandleIntent");
		final Context cntx;
		cntx = getApplicationContext();
		// The fetch goes to the network, so it runs off the main thread; returning true keeps the
		// job until jobFinished reports it done.
		new Thread(new Runnable() {
			@Override
			public void run() {
				FetchLatestTimesUtils.FetchLatestTimes(cntx);
				jobFinished(jobParameters, false);
			}
		}).start();
		return true;
	}

	@Override
	public boolean onStopJob(JobParameters params) {
		return false;
	}
}
