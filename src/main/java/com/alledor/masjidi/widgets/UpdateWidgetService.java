/*
 * A started service that redraws each jamaah widget id passed in the EXTRA_APPWIDGET_IDS int array
 * and then stops itself; FiveTimesJamaahWidget.onUpdate starts it below Android O. For each id it
 * repeats the drawing done by FiveTimesJamaahWidget.updateAppWidget: the masjid id from wMasjidID,
 * times from Salah with the iqama falling back to the start time, the background from the
 * per-widget colour keys, and a tap that opens ViewPagerFragmentActivity.
 */
package com.alledor.masjidi.widgets;

import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.RemoteViews;

import com.alledor.masjidi.R;
import com.alledor.masjidi.activities.ViewPagerFragmentActivity;
import com.alledor.masjidi.model.Salah;

public class UpdateWidgetService extends Service {
    /**
     * Returning null means clients cannot bind; the service is used by being started.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * The default onStartCommand calls this older callback, so it runs once for each startService
     * call.
     */
    @Override
    public void onStart(Intent intent, int startId) {
        SharedPreferences prefs;
        prefs = getApplicationContext().getSharedPreferences("com.alledor.masjidi",
                Context.MODE_PRIVATE);

        Log.w("Masjidi", "HOME  WIDGET ID STARTED SERVICE");
        AppWidgetManager widgetManager = AppWidgetManager
                .getInstance(getApplicationContext());

        int[] widgetIds = intent
                .getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS);

        // A start without the ids extra draws nothing and still reaches stopSelf.
        if (widgetIds != null) {
            for (final int widgetId : widgetIds) {
                String mMasjidId;
                mMasjidId = prefs.getString("wMasjidID" + widgetId, "");
                Log.w("Masjidi", "HOME  WIDGET ID " + String.valueOf(widgetId) + " mID " + mMasjidId);
                Salah mSalah = new Salah(mMasjidId, this, "Widget ");
                String[] salahStartTimes = mSalah.getSalahStart();
                String[] salahIqamaTimes = mSalah.getSalahIqama();
                // Six entries, fajr to ishaa; an iqama value shorter than eight characters, e.g.
                // of five, is replaced by the start time at the same index.
                for (int i = 0; i < 6; i++) {
                    if (salahIqamaTimes[i].length() < 8) salahIqamaTimes[i] = salahStartTimes[i];
                }
                String mHeader = mSalah.getHeader();

                RemoteViews updateViews = new RemoteViews(getApplicationContext()
                        .getPackageName(), R.layout.layout_widget);
                SharedPreferences sharedPrefs = PreferenceManager
                        .getDefaultSharedPreferences(this);

                // The custom colour is used only when use_custom is set; otherwise the widget gets
                // the myshape drawable.
                if (prefs.getBoolean("use_custom" + widgetId, false)) {
                    updateViews.setInt(R.id.widg, "setBackgroundColor", prefs.getInt("wColorID" + widgetId, 0));
                } else {
                    updateViews.setInt(R.id.widg, "setBackgroundResource", R.drawable.myshape);
                }
                updateViews.setTextViewText(R.id.header_w, mHeader);
                updateViews.setTextViewText(R.id.fajr_w, salahIqamaTimes[0]);
                updateViews.setTextViewText(R.id.sunrise_w, salahStartTimes[1]);
                updateViews.setTextViewText(R.id.dhuhr_w, salahIqamaTimes[2]);
                updateViews.setTextViewText(R.id.asr_w, salahIqamaTimes[3]);
                updateViews.setTextViewText(R.id.maghrib_w, salahStartTimes[4]);
                updateViews.setTextViewText(R.id.ishaa_w, salahIqamaTimes[5]);

                Intent configIntent = new Intent(getApplicationContext(),
                        ViewPagerFragmentActivity.class);
                configIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, widgetIds);
                configIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                configIntent.setData(Uri.parse(configIntent.toUri(Intent.URI_INTENT_SCHEME)));
                PendingIntent pendingIntent = PendingIntent.getActivity(
                        getApplicationContext(), 0, configIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT);

                updateViews.setOnClickPendingIntent(R.id.widg, pendingIntent);

                widgetManager.updateAppWidget(widgetId, updateViews);
            }
        }

        // onStart runs on the main thread and all the drawing above is synchronous, so every id
        // has been pushed by the time the service stops.
        stopSelf();

        super.onStart(intent, startId);
    }
}
