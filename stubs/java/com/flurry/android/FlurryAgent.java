/*
 * Stand-in for Flurry analytics, which is not served here: events go to Logcat only.
 */
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class FlurryAgent {
    public static void init(Context context, String apiKey) {
        Log.d("FlurryAgent", "init " + context.getPackageName());
    }

    public static void logEvent(String event) {
        Log.d("FlurryAgent", event);
    }

    public static void logEvent(String event, Map<String, String> params) {
        Log.d("FlurryAgent", event + " " + params);
    }

    public static void onEndSession(Context context) {
        Log.d("FlurryAgent", "end session");
    }
}
