/*
 * Turns geofence transitions into mute decisions for MyMuteManager. Entering a fence calls
 * checkAudioSettings(true) and exiting calls it with false. Any other transition code maps to
 * "UNKNOWN" and triggers neither call.
 */
package com.alledor.masjidi.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import com.alledor.masjidi.MyMuteManager;

public class GeofenceBroadcastReceiver extends BroadcastReceiver {

    public GeofenceBroadcastReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        GeofencingEvent geofencingEvent = GeofencingEvent.fromIntent(intent);
        MyMuteManager myMuteMan = new MyMuteManager(context);

        // The two checks cannot both match, since one transition code maps to exactly one label.
        if (mapTransition(geofencingEvent.getGeofenceTransition()).equals("ENTER")){
            myMuteMan.checkAudioSettings(true);
        }

        if (mapTransition(geofencingEvent.getGeofenceTransition()).equals("EXIT")){
            myMuteMan.checkAudioSettings(false);
        }


    }
        /**
         * Translates the Play services transition constant into a string label that onReceive
         * compares against "ENTER" and "EXIT".
         */
        private String mapTransition(int transition) {
            switch (transition) {
                case Geofence.GEOFENCE_TRANSITION_ENTER:
                    return "ENTER";
                case Geofence.GEOFENCE_TRANSITION_EXIT:
                    return "EXIT";
                default:
                    return "UNKNOWN";
            }
        }

}
