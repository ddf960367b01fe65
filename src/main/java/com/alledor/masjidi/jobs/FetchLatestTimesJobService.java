package com.alledor.masjidi.jobs;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;
import android.util.Log;

import com.alledor.masjidi.utils.FetchLatestTimesUtils;

public class FetchLatestTimesJobService extends JobService {


	@Override
	public boolean onStartJob(JobParameters jobParameters) {
		Log.d("FetchLtTimesJbSvc", "In onHandleIntent");
		Context cntx;
		cntx = getApplicationContext();
		FetchLatestTimesUtils.FetchLatestTimes(cntx);
		// Returning true tells the scheduler work is still pending, yet jobFinished is never
		// called here, so the job stays held until the system stops it.
		return true;
	}

	@Override
	public boolean onStopJob(JobParameters params) {
		return false;
	}
}
