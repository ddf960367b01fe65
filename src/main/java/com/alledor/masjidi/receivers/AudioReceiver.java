/*
 * Switches the ringer between vibrate and normal when a broadcast carries a "mutePhone" extra. It
 * also records the new state under "MASJIDMUTED" in the app's private preferences.
 */
package com.alledor.masjidi.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.util.Log;

public class AudioReceiver extends BroadcastReceiver {


    @Override
    public void onReceive(Context context, Intent intent) {
        Log.e("Audi Receiver", "started");
        SharedPreferences prefs = context.getSharedPreferences("com.alledor.masjidi",
                Context.MODE_PRIVATE);
        String mutePhone = intent.getStringExtra("mutePhone");
        // A broadcast without the extra leaves both the ringer mode and the stored flag untouched.
        if (mutePhone != null) {
            AudioManager aManager = (AudioManager) context
                    .getSystemService(Context.AUDIO_SERVICE);


            // Any value other than exactly "YES" counts as unmute: it restores normal ringing and
            // stores "NOPE".
            if (mutePhone.equals("YES")) {
                aManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
                prefs.edit().putString("MASJIDMUTED", "YES").apply();
            } else {
                aManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                prefs.edit().putString("MASJIDMUTED", "NOPE").apply();
            }
        }
    }


}
