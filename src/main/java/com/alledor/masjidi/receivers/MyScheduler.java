/*
 * Works out the next prayer from the day's stored times and arms an exact alarm that fires
 * MyAlarmReceiver at that prayer's time, shifted by the configured offset. The alarm intent
 * carries both notification messages, the prayer name, and whether the alarm lands after or before
 * the prayer. MyAlarmReceiver re-arms this receiver in turn, so the two form a loop that moves
 * forward one prayer per cycle.
 */
package com.alledor.masjidi.receivers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import com.alledor.masjidi.IqamahTime;
import com.alledor.masjidi.model.Salah;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class MyScheduler extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        registerReminder(context);
    }


    private void registerReminder(Context context) {
        Log.d("Masjidi","registerReminder Called");

        SharedPreferences prefs;
        prefs = context.getSharedPreferences("com.alledor.masjidi", Context.MODE_PRIVATE);
        IqamahTime iq_times;
        // Same home-masjid key that MyAlarmReceiver reads, so both build the same prayer times for
        // the day.
        String jamatKey = prefs.getString("com.alledor.masjidihome", "");

        Salah currentDaySalah = new Salah(jamatKey, context,"MyScheduler ");
        // Passed to both message builders so the notification text can differ for supported
        // masjids.
        boolean supportedMasjid = currentDaySalah.getSupported();
        int[] currentTimes = currentDaySalah.getCurrentTimes();

        iq_times = new IqamahTime(currentTimes, context);
        // Minutes added to the prayer time: negative for a reminder before it, positive for an
        // alert after it.
        int offsets = iq_times.getOffsets();

        Log.d("Masjidi","NextPrayer " + iq_times.getNextPrayerName() );
        int next[] = iq_times.getNextPrayerTime();
        // An alarm is armed only when next[0] is positive. Otherwise nothing is scheduled, and the
        // loop waits until another broadcast starts MyScheduler.
        if (next[0] > 0) {

            Intent intent = new Intent(context,
                    MyAlarmReceiver.class);

            intent.putExtra("message1",iq_times.getMessage1( supportedMasjid ) );
            intent.putExtra("message2",iq_times.getMessage2( supportedMasjid ) );
            intent.putExtra("afterPrayerName",iq_times.getNextPrayerName() );
            // An offset of zero is sent as "noAfter", so MyAlarmReceiver takes it as a
            // before-prayer reminder.
            if (offsets > 0) {
                intent.putExtra("afterPrayer", "yesAfter");
            } else{intent.putExtra("afterPrayer", "noAfter");}

            Log.d("Masjidi",  "MyScheduler: Alarm registered for " + intent.getExtras().getString("message")+ "hour of day" + iq_times.getNextPrayerTime_time().hour);

            // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and refreshes its
            // extras, so at most one prayer alarm is pending at a time.
            PendingIntent pIntent = PendingIntent.getBroadcast(context, 0,
                    intent, PendingIntent.FLAG_UPDATE_CURRENT);


            // Every date and time field below is overwritten from the next prayer; the current
            // instant only seeds the calendar in the default time zone.
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(System.currentTimeMillis());

//      setting year
            calendar.set(Calendar.YEAR, iq_times.getNextPrayerTime_time().year);

//      setting month
            calendar.set(Calendar.MONTH, iq_times.getNextPrayerTime_time().month);

//      setting day (tomorrow for the Fajr after Isha)
            calendar.set(Calendar.DAY_OF_MONTH, iq_times.getNextPrayerTime_time().monthDay);

//      setting hour
            calendar.set(Calendar.HOUR_OF_DAY, iq_times.getNextPrayerTime_time().hour);

//      setting minute
            calendar.set(Calendar.MINUTE, iq_times.getNextPrayerTime_time().minute);

//      setting second
            calendar.set(Calendar.SECOND, 0);

//      setting millisecond
            calendar.set(Calendar.MILLISECOND, 0);

            // add() carries across hours and days as needed. For example, a 23:55 prayer with
            // offset 10 lands at 00:05 the next day, and a 05:10 prayer with offset -15 lands at
            // 04:55.
            calendar.add(Calendar.MINUTE, offsets);


            long startingAt = calendar.getTimeInMillis();
            Log.d("Masjidi","MyScheduler: Next alarm set for MyAlarmReceiver" + new SimpleDateFormat("yyyy MMM dd:: hh mm").format(calendar.getTime()));

            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // From API 23, setExactAndAllowWhileIdle keeps the alarm exact even in Doze; older
            // levels fall back to setExact.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP,startingAt,pIntent);
            }
            else
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, startingAt, pIntent);


        }
    }

}
