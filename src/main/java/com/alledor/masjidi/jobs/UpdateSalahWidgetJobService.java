/*
 * Redraws home-screen widgets that show both the start and the iqama time of each daily prayer for
 * a chosen masjid, and runs as a scheduled job. For each widget ID in the job extras, it reads the
 * widget's masjid ID and colour choice from preferences and gets the stored times through Salah.
 * It then fills layout_widget_both and hands it to AppWidgetManager. No network request is made
 * here, and all work finishes inside onStartJob.
 */
package com.alledor.masjidi.jobs;

import android.app.PendingIntent;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.PersistableBundle;
import android.util.Log;
import android.widget.RemoteViews;

import com.alledor.masjidi.R;
import com.alledor.masjidi.activities.ViewPagerFragmentActivity;
import com.alledor.masjidi.model.Salah;

public class UpdateSalahWidgetJobService extends JobService {

	@Override
	public boolean onStartJob(JobParameters jobParameters) {
		PersistableBundle pb = jobParameters.getExtras();
		// A missing "appWidgetIds" key gives null, so the loop is skipped and nothing is redrawn.
		int widgetIds[] = pb.getIntArray("appWidgetIds");

		Context context = getApplicationContext();
		SharedPreferences prefs = context.getSharedPreferences("com.alledor.masjidi", MODE_PRIVATE);

		String masjidID;

		Log.w("UpdtSalaWdtJbSvc", "onStartJob");


		RemoteViews remoteViews;

		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);

		String[] salahStart;
		String[] salahIqama;

		if (widgetIds != null) {
			for (int widgetId : widgetIds) {
				// The per-widget key is "wMasjidID" plus the widget ID; an unset widget gets an
				// empty masjid ID.
				masjidID = prefs.getString("wMasjidID" + widgetId, "");

				Log.w("UpdtSalaWdtJbSvc", "HOME  WIDGET ID " + widgetId + " mID " + masjidID);

				// Create default object for masjid
				Salah salahs;
				salahs = new Salah(masjidID, this, "Widget ");
				salahStart = salahs.getSalahStart();
				salahIqama = salahs.getSalahIqama();
				// Only Fajr to Isha (slots 0–5) are used. An iqama under 8 characters is replaced
				// by the start time, so for a masjid without iqama times the iqama column repeats
				// the start column.
				for (int k = 0; k < 6; k++) if (salahIqama[k].length() < 8) salahIqama[k] = salahStart[k];
				// set Masjid name
				String masjidTTL = salahs.getHeader();

				remoteViews = new RemoteViews(context.getPackageName(), R.layout.layout_widget_both);


				// With no saved colour, the default 0 is fully transparent in ARGB.
				if (prefs.getBoolean("use_custom" + widgetId, false))
					remoteViews.setInt(R.id.widg, "setBackgroundColor", prefs.getInt("wColorID" + widgetId, 0));
				else remoteViews.setInt(R.id.widg, "setBackgroundResource", R.drawable.myshape);

				remoteViews.setTextViewText(R.id.header_w, masjidTTL);
				remoteViews.setTextViewText(R.id.fajr_w, salahIqama[0]);
				// Shurooq and Maghrib fill only their start views; their slot is not set in the
				// iqama column.
				remoteViews.setTextViewText(R.id.sunrise_s, salahStart[1]);
				remoteViews.setTextViewText(R.id.dhuhr_w, salahIqama[2]);
				remoteViews.setTextViewText(R.id.asr_w, salahIqama[3]);
				remoteViews.setTextViewText(R.id.maghrib_s, salahStart[4]);
				remoteViews.setTextViewText(R.id.ishaa_w, salahIqama[5]);

				// The second column shows start times for the four prayers whose first column
				// shows the iqama.
				remoteViews.setTextViewText(R.id.fajr_s, salahStart[0]);
				remoteViews.setTextViewText(R.id.dhuhr_s, salahStart[2]);
				remoteViews.setTextViewText(R.id.asr_s, salahStart[3]);
				remoteViews.setTextViewText(R.id.ishaa_s, salahStart[5]);


				Intent mainIntent = new Intent(context, ViewPagerFragmentActivity.class);
				mainIntent.putExtra("appWidgetIds", widgetIds);
				mainIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				mainIntent.setData(Uri.parse(mainIntent.toUri(Intent.URI_INTENT_SCHEME)));
				// Request code 0 with an equal intent on every pass means all widgets share one
				// PendingIntent, which FLAG_UPDATE_CURRENT updates each time.
				PendingIntent pendingIntent = PendingIntent.getActivity(
						context, 0, mainIntent, PendingIntent.FLAG_UPDATE_CURRENT);

				remoteViews.setOnClickPendingIntent(R.id.widg, pendingIntent);
				appWidgetManager.updateAppWidget(widgetId, remoteViews);
			}
		}

		// All the work above is done, so the job ends here and its wake lock is released.
		return false;
	}

	@Override
	public boolean onStopJob(JobParameters jobParameters) {
		return false;
	}
}
