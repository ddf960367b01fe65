/*
 * Parses a stored 12-hour time such as 07:15 pm into 24-hour fields by fixed character positions.
 * setTimeString must be called before any getter.
 */
package com.alledor.masjidi.utils;

import android.util.Log;

import com.crashlytics.android.Crashlytics;

public class TextUtils {

    private int parsedHour;
    private int parsedMinute;
    private String parsedAMPM;

    private String time;

    public void setTimeString(String time) {

        Log.d("TEXTUTILS", "time set " + time);

        this.time = time;


    }

    /**
     * For 07:15 pm the hour goes from 7 to 19, and 12:05 am gives 0. The marker is matched in
     * lower case only.
     */
    public int getHour() {

        parsedHour = Integer.valueOf(time.substring(0, 2));
        Log.d("TEXTUTILS", " hour " + parsedHour);
        if (getAMPM().equals("pm") && parsedHour < 12) {
            parsedHour += 12;
        }
        if (getAMPM().equals("am") && parsedHour == 12) {
            parsedHour = 0;
        }
        return parsedHour;
    }

    /**
     * If the minute digits do not parse, the time goes to Crashlytics and the last parsed minute
     * is returned, which is 0 on a fresh object.
     */
    public int getMinute() {
        try{
            parsedMinute = Integer.valueOf(time.substring(3, 5));
        }catch (NumberFormatException e){
            //setting the custom keys for crashlytics analytics
            //for debugging
            Crashlytics.setString("time_non_english",time);
        }

        Log.d("TEXTUTILS", " minute " + parsedMinute);
        return parsedMinute;
    }

    public String getAMPM() {

        parsedAMPM = time.substring(6, 8);
        Log.d("TEXTUTILS", " AMPM " + parsedAMPM);

        return parsedAMPM;
    }


    /**
     * Pads a time shorter than eight characters with one leading zero, so 7:15 pm becomes 07:15
     * pm.
     */
    public String stringToDisplayTime(String time){
        String displayTime = "";
        if(time.length() < 8){
            displayTime = "0" + time;

        }else{
            displayTime = time;
        }
        return displayTime;
    }


}
