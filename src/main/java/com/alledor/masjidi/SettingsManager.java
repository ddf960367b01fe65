/*
 * Answers whether an alert should fire for one named prayer. The name is fixed at construction and
 * matched against eight exact strings, and the matching per-prayer switch is read from
 * preferences. The result also requires the global iqamah_alerts switch, so turning that one flag
 * off silences every prayer.
 */
package com.alledor.masjidi;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

/**
 * Maps a prayer name to its per-prayer alert switch, all stored in the shared
 * "com.alledor.masjidi" preferences file.
 */
public class SettingsManager {

    Context context;
    /**
     * Must match exactly, including case and the apostrophe in "Jumu'ah". An unmatched name leaves
     * the result false, and a null name throws at the first equals call.
     */
    final String prayNowName;
    SharedPreferences prefs;

    public SettingsManager(String prayNow, Context mContext) {
        prayNowName=prayNow;
        context=mContext;
        prefs=context.getSharedPreferences("com.alledor.masjidi", Context.MODE_PRIVATE);
    }

    public boolean getNotificationSettings() {

        // The global switch defaults to false, so nothing fires until it is saved as true. Its key
        // includes "config_", unlike the per-prayer keys.
        boolean iqamah_alerts=prefs.getBoolean("com.alledor.masjidi" + "config_" + "iqamah_alerts", false);
        // Stays false when no name matches; for example, "Dhuhr" is not checked, only "Zuhr".
        boolean am_i_on=false;

        //FAJR
        if (prayNowName.equals("Fajr")) {
            am_i_on=getFajrSettings();
        }
        //SUNRISE
        if (prayNowName.equals("Sunrise")) {
            am_i_on=getSunriseSettings();
        }
        //ZUHR
        if (prayNowName.equals("Zuhr")) {
            // The name checked is "Zuhr", but the stored key read is "dhuhr_alert".
            am_i_on=getDhuhrSettings();
        }
        //ASR
        if (prayNowName.equals("Asr")) {
            am_i_on=getAsrSettings();
        }
        //MAGHRIB
        if (prayNowName.equals("Maghrib")) {
            am_i_on=getMaghribSettings();
        }
        //ISHA
        if (prayNowName.equals("Isha")) {
            am_i_on=getIshaSettings();
        }
        //JUMUAH I
        if (prayNowName.equals("Jumu'ah I")) {
            am_i_on=getFridaySettings();
        }
        //JUMUAH II
        if (prayNowName.equals("Jumu'ah II")) {
            am_i_on=getFridaySettings2();
        }


        Log.d("Masjidi", "am_i_on_prayNow " + prayNowName);
        // Example: Asr with asr_alert unsaved (true) and iqamah_alerts unsaved (false) gives
        // false.
        return am_i_on && iqamah_alerts;
    }//end getNotificationSettings


    //PRIVATE METHODS
    private boolean getFajrSettings() {
        // Per-prayer switches default to true, so an unsaved prayer follows the global switch
        // alone. Keys are the prefix plus a suffix, e.g. "com.alledor.masjidifajr_alert".
        boolean on;
        on=prefs.getBoolean("com.alledor.masjidi" + "fajr_alert", true);
        return on;
    }
    private boolean getSunriseSettings() {
        boolean on;
        on=prefs.getBoolean("com.alledor.masjidi" + "sunrise_alert", true);
        return on;
    }
    private boolean getDhuhrSettings() {
        boolean on;
        on=prefs.getBoolean("com.alledor.masjidi" + "dhuhr_alert", true);
        return on;
    }
    private boolean getAsrSettings() {
        boolean on;
        on=prefs.getBoolean("com.alledor.masjidi" + "asr_alert", true);
        return on;
    }
    private boolean getMaghribSettings() {
        boolean on;
        on=prefs.getBoolean("com.alledor.masjidi" + "maghrib_alert", true);
        return on;
    }
    private boolean getIshaSettings() {
        boolean on;
        on=prefs.getBoolean("com.alledor.masjidi" + "isha_alert", true);
        return on;
    }
    private boolean getFridaySettings() {
        boolean on;
        on=prefs.getBoolean("com.alledor.masjidi" + "friday_alert", true);
        return on;
    }
    private boolean getFridaySettings2() {
        boolean on;
        on=prefs.getBoolean("com.alledor.masjidi" + "friday2_alert", true);
        return on;
    }

}//end SettingsManager
