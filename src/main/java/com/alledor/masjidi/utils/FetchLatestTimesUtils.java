/*
 * Drives the daily background refresh from one static entry point, which FetchLatestTimesService
 * calls, with private helpers for the heartbeat and the scheduler alarm. Masjid slots come from
 * MasjidPreferencesManager and request URLs come from URLS. Shared preferences and the system
 * alarm and widget services hold all state between runs. Each run books the next one by re-arming
 * the FetchLatestTimes alarm near its end.
 */
package com.alledor.masjidi.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import com.alledor.masjidi.MasjidPreferencesManager;
import com.alledor.masjidi.model.Salah;
import com.alledor.masjidi.receivers.FetchLatestTimes;
import com.alledor.masjidi.receivers.MyScheduler;
import com.alledor.masjidi.widgets.FiveTimesJamaahWidget;
import com.alledor.masjidi.widgets.FiveTimesSalahWidget;
import com.alledor.masjidi.rest.RegisterSubscriberHelper;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class FetchLatestTimesUtils {


    /**
     * Daily job: heartbeat, clears done alerts, refreshes times for up to five saved masjids and the
     * widgets, then books tomorrow's fetch and an immediate scheduler run.
     */
    public static void FetchLatestTimes(Context contxt) {
        sendHeartbeat(contxt);

        SharedPreferences prefs = contxt
                .getSharedPreferences("com.alledor.masjidi", Context.MODE_PRIVATE);
        // clear done Alerts
        prefs.edit().remove("doneAlerts").apply();

        URLS urls = new URLS(contxt, "FetchLtTimeUtl");

        MasjidPreferencesManager mprefsManager = new MasjidPreferencesManager(contxt);

        // Reads slots 0 to 4 from MasjidPreferencesManager and skips any slot holding the
        // com.alledor.masjidiempty marker, so two saved masjids give two fetches.
        for (int i = 0; i < 5; ++i) {
            String masjidID = mprefsManager.getMasjid(i);
            if (!masjidID.equals("com.alledor.masjidiempty")) {
                // fetch latest times

                Salah salah = new Salah(masjidID, contxt, "FetchLtTimeUtl");
                String URL = urls.getMasjidURL(masjidID) + "&appbg=1"; // append appbg
                Log.d("FetchLtTimeUtl", "Fetching Latest Times:" + URL);
                salah.saveTimes(URL, true);
            }
        }
        // the widgets show the new times
        for (Class<?> widget : new Class<?>[]{FiveTimesJamaahWidget.class, FiveTimesSalahWidget.class}) {
            // Widget ids are looked up per provider class. The update broadcast is made explicit
            // with setClass and is sent only when at least one widget of that class is placed,
            // with the ids in EXTRA_APPWIDGET_IDS.
            int[] ids = AppWidgetManager.getInstance(contxt).getAppWidgetIds(new ComponentName(contxt, widget));
            if (ids.length > 0) contxt.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setClass(contxt, widget)
                    .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids));
        }
        // reset alarm for next fetch at 3am
        Calendar calendar = Calendar.getInstance();
        // Moves to tomorrow and then pins the clock to 03:00:00.000 in the default time zone. A
        // run at 23:50 and a run at 03:00 today both give 03:00 tomorrow.
        calendar.add(Calendar.DATE, 1);
        calendar.set(Calendar.HOUR_OF_DAY, 03);
        calendar.set(Calendar.MINUTE, 00);
        calendar.set(Calendar.SECOND, 00);
        calendar.set(Calendar.MILLISECOND, 00);

        Intent intentToFire = new Intent(contxt, FetchLatestTimes.class);
        // Request code 0 and no flags give the same PendingIntent on every run, so AlarmManager
        // replaces the earlier alarm rather than adding another.
        PendingIntent pendingIntent_FetchLatestTime = PendingIntent
                .getBroadcast(contxt, 0, intentToFire, 0);

        AlarmManager alarmManager = (AlarmManager) contxt
                .getSystemService(Context.ALARM_SERVICE);
        // From Android M on, setExactAndAllowWhileIdle lets the alarm fire even while the device
        // is in Doze; older versions use setExact.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent_FetchLatestTime);
        } else {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent_FetchLatestTime);
        }

        SimpleDateFormat format = new SimpleDateFormat(
                "yyyy-MM-dd hh:mm:ss");
        Log.d("Masjidi", "FetchLtTimeUtl FetchLatest scheduled " + format.format(calendar.getTime()));

        // Runs after the fetch loop and the next-day booking, so MyScheduler starts only once the
        // new times have been requested.
        resetAlarmFajr(contxt);
    }

    /**
     * The alarm time is the current moment, so MyScheduler's receiver fires almost at once.
     * FLAG_UPDATE_CURRENT reuses the same PendingIntent, so a pending run is replaced rather than
     * doubled.
     */
    private static void resetAlarmFajr(Context context_) {
        // Set alarm to run MyScheduler now
        PendingIntent pendingIntent_Myscheduler = PendingIntent.getBroadcast(
                context_, 0, new Intent(context_, MyScheduler.class),
                PendingIntent.FLAG_UPDATE_CURRENT);

        Calendar calendar = Calendar.getInstance();

        calendar.setTimeInMillis(System.currentTimeMillis()
        );

        SimpleDateFormat format = new SimpleDateFormat(
                "yyyy MMM dd:: hh mm");
        Log.d("Masjidi", "FetchLtTimeUtl Next alarm set for MyScheduler " + format.format(calendar.getTime()));

        AlarmManager am = (AlarmManager) context_
                .getSystemService(Context.ALARM_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent_Myscheduler);
        } else {
            am.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent_Myscheduler);
        }

    }

    /**
     * Wraps RegisterSubscriberHelper.sendRegisterSubscriberRequestServer, which runs at the start
     * of each daily run.
     */
    private static void sendHeartbeat(Context context) {

        Log.d("FetchLtTimeUtl", "Will Call RegisterSubscriber FROM sendHeartbeat Method");
        RegisterSubscriberHelper.sendRegisterSubscriberRequestServer(context);

    }


}
