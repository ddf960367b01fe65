/*
 * Handles the prayer alarm armed by MyScheduler. It rebuilds the day's prayer times from the
 * stored home-masjid key and, if alerts are active for the prayer named in the intent, posts a
 * notification with optional vibration. It then re-arms MyScheduler a few minutes later so the
 * following prayer gets its own alarm. onReceive fills the fields prefs and iq_times, and both
 * private helpers read them, so the helpers depend on onReceive having run first.
 */
package com.alledor.masjidi.receivers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Build;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.util.Log;

import com.alledor.masjidi.IqamahTime;
import com.alledor.masjidi.MyNotifier;
import com.alledor.masjidi.R;
import com.alledor.masjidi.activities.ViewPagerFragmentActivity;
import com.alledor.masjidi.model.Salah;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class MyAlarmReceiver extends BroadcastReceiver {
    /**
     * Built in onReceive from the day's times; registerReminder reads the next prayer's date and
     * the offset from it.
     */
    IqamahTime iq_times;
    String LOG_TAG = "MyAlarmReceiver";
    /**
     * App-private preferences, assigned in onReceive before sendAlert logs and records the last
     * alert through them.
     */
    SharedPreferences prefs;
    /**
     * Default preferences holding user settings such as enable_vibrate; assigned on each sendAlert
     * call.
     */
    SharedPreferences sharedPrefs;
    /**
     * Passed to MyNotifier as the notification id; the same value is used for every alert.
     */
    int id = 999132;

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("Masjidi", LOG_TAG + "AlarmReceiver ON");

        prefs = context.getSharedPreferences("com.alledor.masjidi", Context.MODE_PRIVATE);
        // Falls back to an empty key when no home masjid has been saved.
        String jamatKey = prefs.getString("com.alledor.masjidihome", "");
        Salah currentDaySalah = new Salah(jamatKey, context,"MyAlarm ");
        // MyScheduler sets all four extras read here before it arms this alarm.
        String message1 = intent.getExtras().getString("message1");
        String message2 = intent.getExtras().getString("message2");
        String startAfter = intent.getExtras().getString("afterPrayer");
        String afterPrayerName = intent.getExtras().getString("afterPrayerName");
        int[] currentTimes;
        currentTimes = currentDaySalah.getCurrentTimes();
        iq_times = new IqamahTime(currentTimes, context);
        boolean alarmActive;

        // Whether alerts are enabled for this prayer; the same flag gates both the after-prayer
        // and the before-prayer paths.
        alarmActive = iq_times.getActiveStatus(afterPrayerName);

        // MyScheduler sends "yesAfter" only for a positive offset, meaning the alarm fires after
        // the prayer time.
        if (startAfter.equals("yesAfter")) {
            Log.d("Masjidi", LOG_TAG + "hereAlarm yesAfter");
            if (!prefs.getString("appLaunch", "false").equals("YES")) {
                Log.d("Masjidi", LOG_TAG + "hereAlarm Not YES");
            }

            sendAlert(context, alarmActive, message1, message2);

        }

        // A reminder before the prayer ("noAfter") is sent here, once, and gated on the same
        // prayer's active status.
        int[] next;
        // Fetched here so registerReminder gets the upcoming prayer's time array for its next[0]
        // check.
        next = iq_times.getNextPrayerTime();
        if (!startAfter.equals("yesAfter")) {
            sendAlert(context, alarmActive, message1, message2);
        }

        // Keeps the loop going: MyScheduler runs again later and arms the alarm for the following
        // prayer.
        registerReminder(iq_times.getNextPrayerName(), context, next);
    }

    /**
     * Arms MyScheduler only when next[0] is positive. Only the year, month and day come from the
     * next prayer; hour and minute stay at the current clock time, and a delay is added to them.
     */
    private void registerReminder(String Prayer, Context context, int[] next) {

        if (next[0] > 0) {
            Intent intent = new Intent(context, MyScheduler.class);

            // Request code 0 with FLAG_UPDATE_CURRENT yields the same PendingIntent that
            // MyBroadcastReceiver uses for MyScheduler, so setting this alarm replaces any pending
            // one.
            PendingIntent pIntent = PendingIntent.getBroadcast(context, 0,
                    intent, PendingIntent.FLAG_UPDATE_CURRENT);

            long startingAt;

            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(System.currentTimeMillis());


//      setting which day the alarm will be set
            calendar.set(Calendar.YEAR, iq_times.getNextPrayerTime_time().year);
            calendar.set(Calendar.MONTH, iq_times.getNextPrayerTime_time().month);
            // The next prayer's date: tomorrow for the Fajr after Isha.
            calendar.set(Calendar.DAY_OF_MONTH, iq_times.getNextPrayerTime_time().monthDay);
            int offsets = iq_times.getOffsets();



            // The delay is 5 minutes plus extraDelay. extraDelay is 5 by default, or the size of a
            // negative offset. For example, at 13:10 an offset of -10 gives 13:25, while an offset
            // of 15 or 0 gives 13:20.
            int extraDelay = 5;
            if (offsets < 0) {
                extraDelay = offsets * -1;
            }

            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            calendar.add(Calendar.MINUTE, 5 + extraDelay);


            startingAt = calendar.getTimeInMillis();
            Log.d("Masjidi", "Alarm Receiver: Next alarm set for MyScheduler " + new SimpleDateFormat("yyyy MMM dd:: hh mm").format(calendar.getTime()));

            AlarmManager alarmManager = (AlarmManager) context
                    .getSystemService(Context.ALARM_SERVICE);
            // From API 23, setExactAndAllowWhileIdle lets the alarm fire during Doze; older levels
            // use setExact.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, startingAt, pIntent);
            } else alarmManager.setExact(AlarmManager.RTC_WAKEUP,
                    startingAt, pIntent);

        }

    }

    /**
     * Posts the notification and may vibrate; nothing is shown or stored when Active is false. It
     * reads prefs, so onReceive must have assigned it first.
     */
    private void sendAlert(Context context, boolean Active, String message,
                           String message2) {
        Log.d("Masjidi", LOG_TAG + "hereAlarm sending notice doneAlerts " + prefs.getString("doneAlerts", " "));
        sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        boolean vibratePhone = sharedPrefs.getBoolean("enable_vibrate", true);
        int ringerMode = ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).getRingerMode();
        // Vibration is skipped in silent or vibrate mode, so the pattern plays only when the
        // ringer is fully on.
        boolean ringerOn = ringerMode == AudioManager.RINGER_MODE_NORMAL;

        if (Active) {
            Log.d("Masjidi", LOG_TAG + "hereAlarm sending notice inside");


            MyNotifier notifier = new MyNotifier();
            Intent intent = new Intent(context,
                    ViewPagerFragmentActivity.class);

            notifier.sendNotice("Masjidi", intent, R.drawable.ic_stat_new, id,
                    message, message2, context, true);

            if (vibratePhone && ringerOn) {
                Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                // Start without a delay
                // Each element then alternates between vibrate, sleep, vibrate, sleep...
                long[] pattern = {100, 200, 150, 100, 150, 200, 100};

                // The '-1' here means to vibrate once, as '-1' is out of bounds in the pattern array
                v.vibrate(pattern, -1);
            }


            // Stores both messages joined together as the last alert sent. commit() writes before
            // returning, whereas apply() writes in the background.
            prefs.edit().putString("doneAlerts", message + message2).commit();
        }
    }

}
