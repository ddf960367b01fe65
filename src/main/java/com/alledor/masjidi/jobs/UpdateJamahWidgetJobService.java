/*
 * Redraws home-screen widgets that show one time per prayer for a chosen masjid, and runs as a
 * scheduled job. For each widget ID in the job extras, it looks up that widget's masjid ID and
 * colour choice in the shared preferences file. It reads the stored times through Salah, fills
 * layout_widget and hands it to AppWidgetManager. Only times already stored are shown; no network
 * request is made here.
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
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.RemoteViews;

import com.alledor.masjidi.R;
import com.alledor.masjidi.activities.ViewPagerFragmentActivity;
import com.alledor.masjidi.model.Salah;

public class UpdateJamahWidgetJobService extends JobService {

	@Override
	public boolean onStartJob(JobParameters jobParameters) {
		PersistableBundle pb = jobParameters.getExtras();
		// When the "appWidgetIds" key is absent the array is null, the loop below is skipped and
		// no widget is redrawn.
		int widgetIds[] = pb.getIntArray("appWidgetIds");

		Context context = getApplicationContext();
		SharedPreferences prefs = context.getSharedPreferences("com.alledor.masjidi", MODE_PRIVATE);

		String masjidID;

		Log.w("UpdtJamahWdtJbSvc", "onStartJob");


		RemoteViews remoteViews;

		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);

		String[] salahStart;
		String[] salahIqama;

		if (widgetIds != null) {
			for (int widgetId : widgetIds) {
				// The key is "wMasjidID" plus the widget ID, e.g. "wMasjidID17"; a widget with no
				// saved masjid gets an empty ID.
				masjidID = prefs.getString("wMasjidID" + widgetId, "");

				Log.w("Masjidi", "HOME  WIDGET ID " + widgetId + " mID " + masjidID);

				// Create default object for masjid
				Salah salahs;
				salahs = new Salah(masjidID, this, "Widget ");
				salahStart = salahs.getSalahStart();
				salahIqama = salahs.getSalahIqama();
				// Only slots 0–5 (Fajr to Isha) are used. An iqama under 8 characters (a full
				// value looks like "05:30 am") is replaced by the start time, so a masjid without
				// iqama times still shows a time.
				for (int k = 0; k < 6; k++) if (salahIqama[k].length() < 8) salahIqama[k] = salahStart[k];
				// set Masjid name
				String masjidTTL = salahs.getHeader();

				remoteViews = new RemoteViews(context.getPackageName(), R.layout.layout_widget);


				PreferenceManager.getDefaultSharedPreferences(this);
				// With no saved colour, the default 0 is a fully transparent ARGB colour.
				if (prefs.getBoolean("use_custom" + widgetId, false))
					remoteViews.setInt(R.id.widg, "setBackgroundColor", prefs.getInt("wColorID" + widgetId, 0));
				else remoteViews.setInt(R.id.widg, "setBackgroundResource", R.drawable.myshape);

				remoteViews.setTextViewText(R.id.header_w, masjidTTL);
				remoteViews.setTextViewText(R.id.fajr_w, salahIqama[0]);
				remoteViews.setTextViewText(R.id.sunrise_w, salahStart[1]);
				remoteViews.setTextViewText(R.id.dhuhr_w, salahIqama[2]);
				remoteViews.setTextViewText(R.id.asr_w, salahIqama[3]);
				remoteViews.setTextViewText(R.id.maghrib_w, salahStart[4]);
				remoteViews.setTextViewText(R.id.ishaa_w, salahIqama[5]);
				Intent mainIntent = new Intent(context, ViewPagerFragmentActivity.class);
				mainIntent.putExtra("appWidgetIds", widgetIds);
				mainIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				mainIntent.setData(Uri.parse(mainIntent.toUri(Intent.URI_INTENT_SCHEME)));
				// Every pass uses request code 0 and an equal intent, so all widgets share one
				// PendingIntent, and FLAG_UPDATE_CURRENT refreshes its extras each time.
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
