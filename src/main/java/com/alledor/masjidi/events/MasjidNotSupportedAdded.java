/*
 * Event with no state; its constructor only logs the passed flag under a debug tag.
 */
package com.alledor.masjidi.events;

import android.util.Log;

public class MasjidNotSupportedAdded {




    public MasjidNotSupportedAdded(boolean is_added){
        Log.d("notSupportedAdded", " " + is_added);


    }
}
