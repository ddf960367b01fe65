/*
 * Event holding one refresh flag, set and logged at construction and returned as is by getStatus.
 */
package com.alledor.masjidi.events;

import android.util.Log;

public class Refresh {

    private boolean refresh = false;

    public Refresh(boolean refresh) {
        this.refresh = refresh;
        Log.d("BusLocation", " " + refresh);
    }

    public boolean getStatus(){
        return  refresh;
    }



}
