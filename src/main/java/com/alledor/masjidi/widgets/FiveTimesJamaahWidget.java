/*
 * Draws the jamaah widget: each instance shows its masjid's header and one time per prayer, using
 * the iqama time where there is one and otherwise the start time. onUpdate replaces the ids it is
 * given with every id bound to this provider and hands them to UpdateWidgetService below Android
 * O, or to a JobScheduler job for UpdateJamahWidgetJobService from O on. updateAppWidget draws a
 * single instance directly and is called by ConfigureWidget. The masjid id, colour and use_custom
 * flag come from per-widget keys in the app's preferences file.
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
import com.alledor.masjidi.jobs.UpdateJamahWidgetJobService;
import com.alledor.masjidi.model.Salah;

public class FiveTimesJamaahWidget extends AppWidgetProvider {
    /**
     * Static so updateAppWidget can use it; set by onUpdate and by updateAppWidget itself, which a
     * configure screen may call before any onUpdate.
     */
    static SharedPreferences prefs;

    /**
     * Uses every id bound to this provider rather than the passed array, so one call refreshes all
     * instances.
     */
    @Override
    public void onUpdate(Context context,
                         final AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        Log.d("5TimeJamahWdt", "in onUpdate");
        ComponentName dataWidget = new ComponentName(context,
                FiveTimesJamaahWidget.class);
        appWidgetIds = appWidgetManager.getAppWidgetIds(dataWidget);
        Intent update = new Intent(context.getApplicationContext(),
                UpdateWidgetService.class);
        update.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
        // Background service starts are restricted from API 26, so at that level and above the ids
        // go through JobScheduler in a PersistableBundle.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            context.startService(update);
        } else {
            PersistableBundle bundle = new PersistableBundle();
            bundle.putIntArray(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
            // Job id 1 is fixed, so a new schedule replaces one still pending; the salah widget
            // uses 2 and the daily fetch 0.
            scheduleJob(context,bundle);
        }
        Log.w("LOG_TAG", "HOME  WIDGET ID STARTING SERVICE");
        // updateAppWidget reassigns this field itself, so drawing does not depend on this line
        // having run.
        prefs = context.getSharedPreferences("com.alledor.masjidi",
                Context.MODE_PRIVATE);

    }


    /**
     * Does nothing beyond the base class, so a deleted instance's preference keys stay in the
     * file.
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

    /**
     * Reads the instance's masjid id (empty if none was saved), builds a Salah for it and pushes a
     * new RemoteViews for that single id.
     */
    public static void updateAppWidget(Context context,
                                AppWidgetManager appWidgetManager, int appWidgetId) {

        prefs = context.getSharedPreferences("com.alledor.masjidi", Context.MODE_PRIVATE);
        final String mMasjidId = prefs.getString("wMasjidID" + appWidgetId, "");
        Log.w("5TimeJamahWdt", "HOME  WIDGET ID " + String.valueOf(appWidgetId) + " mID " + mMasjidId);
        Salah mSalah = new Salah(mMasjidId, context, "Widget ");
        String[] salahStartTimes = mSalah.getSalahStart();
        String[] salahIqamaTimes = mSalah.getSalahIqama();
        // Six entries are used, indices 0 to 5 for fajr, sunrise, dhuhr, asr, maghrib and ishaa as
        // set below; an iqama entry shorter than eight characters, e.g. one of five, is replaced
        // by the start time at the same index.
        for (int i = 0; i < 6; i++) {
            if (salahIqamaTimes[i].length() < 8) salahIqamaTimes[i] = salahStartTimes[i];
        }
        String mHeader = mSalah.getHeader();

        RemoteViews updateViews = new RemoteViews(context.getApplicationContext().getPackageName(),
                R.layout.layout_widget);

        // Without the flag the default drawable myshape is used; with it, wColorID is read and
        // falls back to 0 if no colour was stored.
        if (prefs.getBoolean("use_custom" + appWidgetId, false)) {
            updateViews.setInt(R.id.widg, "setBackgroundColor", prefs.getInt("wColorID" + appWidgetId, 0));
        } else {
            updateViews.setInt(R.id.widg, "setBackgroundResource", R.drawable.myshape);
        }
        updateViews.setTextViewText(R.id.header_w, mHeader);
        updateViews.setTextViewText(R.id.fajr_w, salahIqamaTimes[0]);
        // Sunrise and maghrib are always taken from the start times, whatever the iqama array
        // holds.
        updateViews.setTextViewText(R.id.sunrise_w, salahStartTimes[1]);
        updateViews.setTextViewText(R.id.dhuhr_w, salahIqamaTimes[2]);
        updateViews.setTextViewText(R.id.asr_w, salahIqamaTimes[3]);
        updateViews.setTextViewText(R.id.maghrib_w, salahStartTimes[4]);
        updateViews.setTextViewText(R.id.ishaa_w, salahIqamaTimes[5]);

        Intent configIntent = new Intent(context.getApplicationContext(),
                ViewPagerFragmentActivity.class);
        configIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetId);
        configIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // PendingIntent matching compares data but not extras, so a URI built from the intent
        // itself keeps it from being merged with other intents that FLAG_UPDATE_CURRENT would
        // otherwise update in place.
        configIntent.setData(Uri.parse(configIntent.toUri(Intent.URI_INTENT_SCHEME)));
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
                configIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        updateViews.setOnClickPendingIntent(R.id.widg, pendingIntent);

        appWidgetManager.updateAppWidget(appWidgetId, updateViews);

    }

    /**
     * Asks for UpdateJamahWidgetJobService to run with the widget ids no sooner than 1000 ms and
     * no later than 3000 ms after scheduling; getSystemService(Class) needs API 23, matching the
     * TargetApi level.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public static void scheduleJob(Context context, PersistableBundle bundle) {
        Log.d("5TimeJamahWdt", "In scheduleJob");
        ComponentName componentName = new ComponentName(context, UpdateJamahWidgetJobService.class);
        JobInfo.Builder builder = new JobInfo.Builder(1, componentName);
        builder.setExtras(bundle);
        builder.setMinimumLatency(1000);
        builder.setOverrideDeadline(3 * 1000);
        JobScheduler jobScheduler = context.getSystemService(JobScheduler.class);
        jobScheduler.schedule(builder.build());
    }

}
