/*
 * Refreshes each home-screen widget whose id arrives in the start intent. For each id it reads the
 * widget's masjid id from the private "com.alledor.masjidi" preferences and builds a Salah from
 * it. It fills a RemoteViews layout with the header and the start and iqama times, sets the
 * background and a tap action that opens the main activity, then pushes the views to the
 * AppWidgetManager. After the loop the service stops itself.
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

/**
 * Service to Update the widgets
 */
public class UpdateWidgetServiceS extends Service{

/**
 * Update the widgets passed in the start intent
 */
@Override
public void onStart(Intent intent, int startId) {
    // Per-widget settings live here under keys suffixed with the widget id, such as
    // "wMasjidID"+id, "use_custom"+id and "wColorID"+id.
    SharedPreferences prefs = getApplicationContext().getSharedPreferences("com.alledor.masjidi", Context.MODE_PRIVATE);
    Log.w("Masjidi","HOME  WIDGET ID STARTED SERVICE");

           AppWidgetManager appWidgetManager = 
                   AppWidgetManager.getInstance(getApplicationContext());

           int[] ids = intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS);       
           
           // An intent without the ids extra updates nothing, but the service still stops below.
           if(ids != null){
           for(int i : ids){
               //Update each widget
               String masjidId = prefs.getString("wMasjidID" + i, "");
               Log.w("Masjidi","HOME  WIDGET ID " + String.valueOf(i) + " mID " + masjidId);

               Salah uSalah = new Salah(masjidId,this,"Widget ");

               String[] uSalahTimes = uSalah.getSalahStart();
               String[] uSalahIqama = uSalah.getSalahIqama();

               //Fall back to the start time when no full iqama time is set
               for(int x = 0; x < 6; x++){
                   // Both arrays must hold at least six entries. An iqama shorter than eight
                   // characters is replaced, so an empty iqama with start "05:12 AM" shows "05:12
                   // AM".
                   if(uSalahIqama[x].length() < 8){
                       uSalahIqama[x] = uSalahTimes[x];
                   }
               }       

               String header = uSalah.getHeader();
               
               RemoteViews views = new RemoteViews(getApplicationContext().getPackageName(),
                                                   R.layout.layout_widget_both);
               
               //Check whether the user wants to use a custom widget color
               SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
               // If the flag is set, the stored colour int is used, or 0 when none was saved;
               // otherwise the drawable shape is used.
               boolean useCustomColour = prefs.getBoolean("use_custom" + i, false);
               if(useCustomColour){
                   views.setInt(R.id.widg, "setBackgroundColor", prefs.getInt("wColorID" + i, 0));
               }else{
                   views.setInt(R.id.widg, "setBackgroundResource", R.drawable.myshape);
               }    
               views.setTextViewText(R.id.header_w, header);

               views.setTextViewText(R.id.fajr_w, uSalahIqama[0]);
               // Sunrise and maghrib show only start times, so their iqama entries are never
               // displayed.
               views.setTextViewText(R.id.sunrise_s, uSalahTimes[1]);
               views.setTextViewText(R.id.dhuhr_w, uSalahIqama[2]);
               views.setTextViewText(R.id.asr_w, uSalahIqama[3]);
               views.setTextViewText(R.id.maghrib_s, uSalahTimes[4]);
               views.setTextViewText(R.id.ishaa_w, uSalahIqama[5]);
               views.setTextViewText(R.id.fajr_s, uSalahTimes[0]);

               views.setTextViewText(R.id.dhuhr_s, uSalahTimes[2]);
               views.setTextViewText(R.id.asr_s, uSalahTimes[3]);
               views.setTextViewText(R.id.ishaa_s, uSalahTimes[5]);

               
               Intent widgetIntent = new Intent(getApplicationContext(), 
                       ViewPagerFragmentActivity.class);
               
               widgetIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
               widgetIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
               // Putting the intent's own URI, extras included, into its data keeps intents with
               // different id arrays distinct, so FLAG_UPDATE_CURRENT does not rewrite another
               // set's PendingIntent.
               widgetIntent.setData(Uri.parse(
                       widgetIntent.toUri(Intent.URI_INTENT_SCHEME)));
               PendingIntent pending = PendingIntent.getActivity(getApplicationContext(), 
                       0, widgetIntent,
                       PendingIntent.FLAG_UPDATE_CURRENT);

               views.setOnClickPendingIntent(R.id.widg, pending);
               
               appWidgetManager.updateAppWidget(i, views);
           }
           }
           
           // Runs once per start, after every id has been processed.
           stopSelf();

    super.onStart(intent, startId);
}

@Override
public IBinder onBind(Intent intent) {
    // Binding is not supported; the service is only started.
    return null;
}

}
