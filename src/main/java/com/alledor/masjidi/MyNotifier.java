/*
 * Builds and shows one prayer alert notification. Tapping it opens the main pager screen, and a
 * Share action sends the favourite masjid's title plus the message as plain text. The favourite
 * masjid comes from preferences: a "home" key gives its id, which then keys its title. The
 * notification is posted under the caller's id, so reusing an id replaces the earlier alert.
 */
package com.alledor.masjidi;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import com.alledor.masjidi.activities.ViewPagerFragmentActivity;

public class MyNotifier {

    public void sendNotice(String prayTime, Intent pIntent, int in_req_code, int no_id, String myTitle, String myMessage, Context mContext, boolean override) {

        Log.d("MyNotifier", "WILL SEND NOTIFICATION");

        final SharedPreferences prefs = mContext.getSharedPreferences("com.alledor.masjidi", Context.MODE_PRIVATE);
        // With no favourite stored, the id is empty and the title is read from the key with
        // nothing appended.
        String FAVORITE_MASJID= prefs.getString("com.alledor.masjidi" + "home", "");
        // Key is prefix + "title" + masjid id; for example, id 42 gives
        // "com.alledor.masjidititle42".
        String FAVORITE_MASJID_TITLE= prefs.getString("com.alledor.masjidi" + "title" + FAVORITE_MASJID, "");

        String strTitle=myTitle;
        NotificationManager mNotifyMgr=(NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        AudioManager am = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);

        String strSubject=myMessage;

        Bitmap largeIcon = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.big_icon);

        //Pending Intent Goes Here
        Intent mainIntent=new Intent(mContext, ViewPagerFragmentActivity.class);
        TaskStackBuilder stackBuilder=TaskStackBuilder.create(mContext);
        stackBuilder.addParentStack(ViewPagerFragmentActivity.class);
        stackBuilder.addNextIntent(mainIntent);
        // The back stack is built from the activity's declared parent, so Back after tapping walks
        // that parent chain.
        PendingIntent resultPendingIntent=stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

        boolean DO_I_PLAY=true;
        Uri alarmSound;

        alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(mContext, mContext.getString(R.string.notification_channel_id));

        mBuilder.setColor(mContext.getResources().getColor(R.color.primary_dark));
        mBuilder.setSmallIcon(R.drawable.ic_stat_new);
        mBuilder.setContentTitle(strTitle);
        mBuilder.setContentText(strSubject);
        NotificationCompat.BigTextStyle bigStyle = new NotificationCompat.BigTextStyle();
        bigStyle.bigText(strSubject);
        mBuilder.setStyle(bigStyle);
        // Auto-cancel is off, so tapping opens the app but leaves the notice in the shade.
        mBuilder.setAutoCancel(false);
        mBuilder.setLargeIcon(largeIcon);
        mBuilder.setSound(alarmSound);
        mBuilder.setContentIntent(resultPendingIntent);
        // DEFAULT_ALL requests all defaults (sound, vibration, lights); the explicit sound set
        // above may be superseded by the default sound.
        mBuilder.setDefaults(Notification.DEFAULT_ALL);

        //SHARE
        Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        // Example: title "Central" and message "Asr in 10 min" give "Central: Asr in 10 min".
        String shareBody = FAVORITE_MASJID_TITLE  + ": " + strSubject;
        sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
        // The chooser makes the user pick a target app each time; request code 0 with
        // FLAG_UPDATE_CURRENT lets the latest share text replace any earlier one.
        PendingIntent shareIntent = PendingIntent.getActivity(mContext, 0, Intent.createChooser(sharingIntent, "Choose app..."), PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.addAction(R.drawable.ic_share_white_24dp, "Share", shareIntent);

        if ( am.getRingerMode()==AudioManager.RINGER_MODE_NORMAL) {
            DO_I_PLAY=true;
        }
        else {
            DO_I_PLAY=false;
        }
        Log.d("MyNotifier", "DO_I_PLAY:" + DO_I_PLAY);

        mNotifyMgr.notify(no_id, mBuilder.build());
    }
}
