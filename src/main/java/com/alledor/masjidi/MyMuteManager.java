/*
 * Posts a notification asking the user to change the ringer when arriving at or leaving a masjid,
 * with an action button that fires a "mutePhone" broadcast. checkAudioSettings decides whether to
 * prompt and sets the broadcast's extra, then hands off to requestMute, which builds and shows the
 * notification using that intent. requestMute is private and relies on muteIntent already being
 * set, so checkAudioSettings must run first. The leaving prompt appears only when the MASJIDMUTED
 * preference holds "YES".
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

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import com.alledor.masjidi.activities.ViewPagerFragmentActivity;

public class MyMuteManager {

    /**
     * Fixed notification id, so each new prompt replaces the previous one instead of stacking.
     */
    int id=9876431;
    /**
     * Created in checkAudioSettings and read by requestMute when it builds the action's broadcast.
     */
    Intent muteIntent;
    Context mContext;

    public MyMuteManager(Context context) {
        mContext=context;
    }

    public void checkAudioSettings(boolean muteOrNot) {

        SharedPreferences prefs = mContext.getSharedPreferences("com.alledor.masjidi", Context.MODE_PRIVATE);
        AudioManager am = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);

        muteIntent = new Intent("mutePhone");

        //Approaching A Masjid, Mute Phone
        if (muteOrNot) {
            muteIntent.putExtra("mutePhone", "YES");

            // Only prompts when the ringer is fully on; in silent or vibrate mode the user is not
            // asked.
            if (am.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {

                String strTitle = "Approaching Masjid";
                String strSubject = "Phone ringer is ON";
                String strTitle_Detail = "Please silence your phone";
                requestMute(strTitle, strTitle_Detail, strSubject, R.drawable.ic_vibration_white_24dp, "Vibrate");
            }
        }
        //Exiting Masjid, Revert Phone To Previous Audio
        else {
            // With no stored value the default "NOPE" fails the check below, so the leaving prompt
            // is skipped.
            String previous_state = prefs.getString("MASJIDMUTED", "NOPE");

            if (previous_state.equals("YES")) {
                muteIntent.putExtra("mutePhone", "NO");

                // Only asks to restore sound if the phone is still in vibrate; if the user already
                // changed it, no prompt appears.
                if (am.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE) {

                    String strTitle_Detail = "Turn sound ON";
                    String strSubject = "Jazak Allah";
                    String strTitle = "Leaving Masjid";
                    requestMute(strTitle, strTitle_Detail, strSubject, R.drawable.ic_share_white_24dp, "Ringer");
                }
            }
        }
    }//end checkAudioSettings

    private void requestMute(String title, String title_detail, String subject, int icon, String message) {

        SharedPreferences prefs=mContext.getSharedPreferences("com.alledor.masjidi", Context.MODE_PRIVATE);

        NotificationManager mNotifyMgr = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

        //LARGE ICON
        Bitmap largeIcon = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.big_icon);

        //Pending Intent To Open Up Main Screen
        Intent mainIntent=new Intent(mContext, ViewPagerFragmentActivity.class);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(mContext);
        stackBuilder.addParentStack(ViewPagerFragmentActivity. class);
        stackBuilder.addNextIntent(mainIntent);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent across calls and
        // updates it in place.
        PendingIntent mainPendingIntent=stackBuilder.getPendingIntent(0,PendingIntent.FLAG_UPDATE_CURRENT);

        //BUILD NOTIFICATION
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(mContext, mContext.getString(R.string.notification_channel_id));
        mBuilder.setSmallIcon(R.drawable.ic_stat_new);
        mBuilder.setContentTitle(title);
        NotificationCompat.BigTextStyle bigText = new NotificationCompat.BigTextStyle();
        bigText.bigText(title_detail);
        mBuilder.setStyle(bigText);
        mBuilder.setLargeIcon(largeIcon);
        mBuilder.setContentText(subject);
        mBuilder.setDefaults(Notification.DEFAULT_ALL);
        mBuilder.setContentIntent(mainPendingIntent);


        //ACTION PENDING INTENT
        PendingIntent muteIntentPending=PendingIntent.getBroadcast(mContext, 176345, muteIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.addAction(icon, message, muteIntentPending);

        //SEND NOTIFICATION
        mNotifyMgr.notify(id, mBuilder.build());
    }//end requestMute

}
