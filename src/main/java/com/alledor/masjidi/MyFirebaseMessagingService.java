package com.alledor.masjidi;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Vibrator;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.alledor.masjidi.activities.ViewPagerFragmentActivity;
import com.alledor.masjidi.receivers.FetchLatestTimes;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    SharedPreferences prefs;

    /**
     * "body" and "title" come from the data payload and may be null if the keys are missing.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        String messageBody = remoteMessage.getData().get("body");

        String messageTitle = remoteMessage.getData().get("title");


        Log.d("MyFirebaseMsgService", "MESSAGE RECEIVED " + messageBody);

        prefs = getSharedPreferences("com.alledor.masjidi", Context.MODE_PRIVATE);

        //display notification only when the user didnt opt to opt out of it
        if (prefs.getBoolean("com.alledor.masjidi" + "changes_iqamah_alert", true)) {
            sendAlert(this, prefs.getBoolean("com.alledor.masjidi" + "changes_iqamah_alert", true), messageTitle, messageBody);
        } else {
            Log.d("MyFirebaseMsgService", "DISPLAYED NOTIFICATION NOT displaying alert since flag sendAlert flag is false");
            //goes inside here if the user opts not to show notification
        }

        //Trigger a update of new times as of GCM Message
        Intent i = new Intent(MyFirebaseMessagingService.this, FetchLatestTimes.class);
        // Request code 0 and flags 0 mean each message reuses the same PendingIntent, and the
        // alarm fires immediately to run FetchLatestTimes.
        PendingIntent triggerTimesUpdate = PendingIntent.getBroadcast(MyFirebaseMessagingService.this, 0, i, 0);
        AlarmManager m = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        m.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), triggerTimesUpdate);
    }

    private void sendAlert(Context context, boolean am_i_on, String title, String msg) {
        //check if vibration is enabled
        boolean vibrate_enabled = prefs.getBoolean("enable_vibrate", true);

        //get stuff in place
        Log.d("MyFirebaseMsgService", "am_i_on + " + String.valueOf(am_i_on));
        AudioManager mode;
        mode = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        //check if phone is not in normal ringer mode
        boolean am_i_silent = mode.getRingerMode() != AudioManager.RINGER_MODE_NORMAL;

        if (am_i_on) {
            MyNotifier notifier = new MyNotifier();
            Intent notificationIntent = new Intent(context, ViewPagerFragmentActivity.class);
            //displayed notification unique
            notifier.sendNotice("Masjidi", notificationIntent, R.drawable.ic_stat_new, 999132, title, msg, context, true);

            // Vibration happens only in normal ringer mode, so silent and vibrate modes get no
            // pattern.
            if (vibrate_enabled && !am_i_silent) {
                Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                // Alternating off and on durations in milliseconds, beginning with a 100 ms wait.
                long[] pattern = {100, 200, 150, 100, 150, 200, 100};

                // Only perform this pattern one time (-1 means "do not repeat")
                v.vibrate(pattern, -1);
            }
        }
    }

}
