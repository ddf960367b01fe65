/*
 * Draws the salah widget, which shows each prayer's start time and, for four of them, the iqama
 * time too, with the start time used when the iqama is missing. onUpdate gathers every instance id
 * of this provider and passes them to UpdateWidgetServiceS below Android O, or schedules a job for
 * UpdateSalahWidgetJobService from O on. updateAppWidget redraws one instance from the app's
 * preferences and is what ConfigureWidgetS calls after a masjid or colour is chosen. The
 * per-widget keys wMasjidID, wColorID and use_custom are the same ones the jamaah widget uses.
 */
package com.alledor.masjidi.widgets;

import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.PersistableBundle;
import android.util.Log;
import android.widget.RemoteViews;

import com.alledor.masjidi.R;
import com.alledor.masjidi.activities.ViewPagerFragmentActivity;
import com.alledor.masjidi.jobs.UpdateSalahWidgetJobService;
import com.alledor.masjidi.model.Salah;

public class FiveTimesSalahWidget extends AppWidgetProvider {
    /**
     * Static so updateAppWidget can use it; set by onUpdate and by updateAppWidget itself, which a
     * configure screen may call before any onUpdate.
     */
    static SharedPreferences prefs;

    /**
     * Ignores the ids it receives and asks the manager for all instances of this provider, so
     * every salah widget is refreshed together.
     */
    @Override
    public void onUpdate(Context context,
                         final AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        Log.d("5TimeSalahWdt", "in onUpdate");
        ComponentName dataWidget = new ComponentName(context,
                FiveTimesSalahWidget.class);
        appWidgetIds = appWidgetManager.getAppWidgetIds(dataWidget);
        Intent update = new Intent(context.getApplicationContext(),
                UpdateWidgetServiceS.class);
        update.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
        // Starting a background service is restricted from API 26, hence the JobScheduler path
        // with the ids carried in a PersistableBundle.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            context.startService(update);
        } else {
            PersistableBundle bundle = new PersistableBundle();
            bundle.putIntArray(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
            scheduleJob(context,bundle);
        }
        Log.w("5TimeSalahWdt", "HOME  WIDGET ID STARTING SERVICE");
        // Set after the work is handed off; updateAppWidget loads the preferences again itself.
        prefs = context.getSharedPreferences("com.alledor.masjidi",
                Context.MODE_PRIVATE);

    }


    /**
     * Builds and pushes the complete view for one widget id: masjid id from wMasjidID plus the id
     * (empty if absent), times and header from Salah, then background, texts and tap action.
     */
    public static void updateAppWidget(Context context,
                                AppWidgetManager appWidgetManager, int appWidgetId) {

        prefs = context.getSharedPreferences("com.alledor.masjidi", Context.MODE_PRIVATE);
        final String mMasjidId = prefs.getString("wMasjidID" + appWidgetId, "");
        Log.w("5TimeSalahWdt", "HOME  WIDGET ID " + String.valueOf(appWidgetId) + " mID " + mMasjidId);
        Salah mSalah = new Salah(mMasjidId, context, "Widget ");
        String[] salahStartTimes = mSalah.getSalahStart();
        String[] salahIqamaTimes = mSalah.getSalahIqama();
        // Indices 0 to 5 run fajr, sunrise, dhuhr, asr, maghrib, ishaa; any iqama entry under
        // eight characters, e.g. one of six, takes the start time at that index.
        for (int i = 0; i < 6; i++) {
            if (salahIqamaTimes[i].length() < 8) salahIqamaTimes[i] = salahStartTimes[i];
        }
        String mHeader = mSalah.getHeader();

        RemoteViews updateViews = new RemoteViews(context.getApplicationContext().getPackageName(),
                R.layout.layout_widget_both);

        // A stored custom colour replaces the myshape drawable; if the flag is set but no colour
        // was saved, 0 is applied.
        if (prefs.getBoolean("use_custom" + appWidgetId, false)) {
            updateViews.setInt(R.id.widg, "setBackgroundColor", prefs.getInt("wColorID" + appWidgetId, 0));
        } else {
            updateViews.setInt(R.id.widg, "setBackgroundResource", R.drawable.myshape);
        }
        updateViews.setTextViewText(R.id.header_w, mHeader);
        updateViews.setTextViewText(R.id.fajr_w, salahIqamaTimes[0]);
        // Sunrise and maghrib get only a _s view, filled from the start array; the other four
        // prayers get a _w view from the iqama array as well.
        updateViews.setTextViewText(R.id.sunrise_s, salahStartTimes[1]);
        updateViews.setTextViewText(R.id.dhuhr_w, salahIqamaTimes[2]);
        updateViews.setTextViewText(R.id.asr_w, salahIqamaTimes[3]);
        updateViews.setTextViewText(R.id.maghrib_s, salahStartTimes[4]);
        updateViews.setTextViewText(R.id.ishaa_w, salahIqamaTimes[5]);

        // Start times for the four prayers that also show an iqama; after the fallback loop an
        // iqama view can show the same value as its start view.
        updateViews.setTextViewText(R.id.fajr_s, salahStartTimes[0]);
        updateViews.setTextViewText(R.id.dhuhr_s, salahStartTimes[2]);
        updateViews.setTextViewText(R.id.asr_s, salahStartTimes[3]);
        updateViews.setTextViewText(R.id.ishaa_s, salahStartTimes[5]);

        Intent configIntent = new Intent(context.getApplicationContext(),
                ViewPagerFragmentActivity.class);
        configIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetId);
        configIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Extras are not compared when PendingIntents are matched but data is, so putting the
        // intent's own URI in the data keeps it apart from other intents.
        configIntent.setData(Uri.parse(configIntent.toUri(Intent.URI_INTENT_SCHEME)));
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
                configIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        updateViews.setOnClickPendingIntent(R.id.widg, pendingIntent);

        appWidgetManager.updateAppWidget(appWidgetId, updateViews);

    }

    /**
     * Runs UpdateSalahWidgetJobService with the ids between 1000 ms and 3000 ms after scheduling;
     * the API 23 call getSystemService(Class) matches the TargetApi level.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public static void scheduleJob(Context context, PersistableBundle bundle) {
        Log.d("5TimeSalahWdt", "In scheduleJob");
        ComponentName componentName = new ComponentName(context, UpdateSalahWidgetJobService.class);
        // Job id 2; the jamaah widget's job uses 1, so neither replaces the other.
        JobInfo.Builder builder = new JobInfo.Builder(2, componentName);
        builder.setExtras(bundle);
        builder.setMinimumLatency(1000);
        builder.setOverrideDeadline(3 * 1000);
        JobScheduler jobScheduler = context.getSystemService(JobScheduler.class);
        jobScheduler.schedule(builder.build());
    }
    /**
     * Only the base class behaviour runs, so per-widget keys are kept after an instance is
     * removed.
     */
    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
    }

}
