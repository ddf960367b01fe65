/*
 * Stand-in for Crashlytics crash reporting, which is not served here: it logs to Logcat only.
 */
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {
    public static void setString(String key, String value) {
        Log.d("Crashlytics", key + "=" + value);
    }
}
