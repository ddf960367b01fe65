/*
 * Registers the device with the server for the masjids saved on it, and stores the subscriber id
 * that comes back. sendRegisterSubscriberRequestServer reads up to five saved masjid ids from the
 * app's private preferences through getMasjidList and builds the registration URL. It adds the
 * device token when the URL lacks one and queues a GET on a Volley queue shared across calls. The
 * response listener writes the returned id back into the same preferences; nothing is sent when no
 * masjid is saved.
 */
package com.alledor.masjidi.rest;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.firebase.iid.FirebaseInstanceId;
import com.alledor.masjidi.utils.URLS;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterSubscriberHelper {

    /**
     * One queue for the app, made on the first call and kept, so its dispatcher threads are not
     * started again on every registration.
     */
    private static RequestQueue queue;

    /**
     * Returns at once, because the request runs on Volley's threads; its outcome shows up later,
     * in preferences and the log. The context serves the preferences, the URL builder and, on the
     * first call, the queue.
     */
    public static void sendRegisterSubscriberRequestServer(final Context context) {

        Log.d("RegisterSubscriberHelp","In RegisterSubscriberRequestServer");
        final URLS urls = new URLS(context,"RegisterSubscriberHelp");
        final SharedPreferences prefs = context.getSharedPreferences("com.alledor.masjidi",Context.MODE_PRIVATE);
        // The application context is passed so that the static queue, which outlives this call,
        // does not keep an Activity alive.
        if (queue == null) queue = Volley.newRequestQueue(context.getApplicationContext());
        String masjidIds = getMasjidList(prefs);
        // Only register when at least one masjid is saved
        if(masjidIds.length()>0){
            Log.d("RegisterSubscriberHelp","MASJID ID NOT NULL");
            String url = urls.getRegisterSubscriberUrl(masjidIds);
            // The Firebase device token is added only when the URL does not already carry a
            // device_id parameter, so it is not sent twice.
            if(!url.contains("&device_id=")) {
                url = url + "&device_id=" + FirebaseInstanceId.getInstance().getToken();
            }
            Log.d("RegisterSubscriberHelp","Making REST CALL TO:"+url);
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    {
                        try {
                            String subscriberId= response.getString("subscriber_id");
                            Log.d("RegisterSubscriberHelp","Got Subscriber ID:"+subscriberId);
                            // A JSON null subscriber_id comes back from getString as the text
                            // "null", which is not stored. A missing key throws and lands in the
                            // catch below.
                            if(subscriberId != null && !subscriberId.equals("null")) {
                                // commit writes synchronously, so the id is on disk by the time
                                // the callback returns.
                                prefs.edit().putString("com.alledor.masjidisubscriber_id", subscriberId).commit();
                            }

                        } catch (JSONException e) {
                            Log.e("RegisterSubscriberHelp","Error Parsing Response Data", e);
                            e.printStackTrace();
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e("RegisterSubscriberHelp","Error Calling URL", error);
                }
            });
            // Requests from separate calls share the one queue.
            queue.add(jsonObjectRequest);
        }else {
            Log.d("Masjidi","MASJID ID NULL "+masjidIds);
        }
    }

    /*
    @return String containg comma separated masjid ids.
     */
    private static String getMasjidList(SharedPreferences prefs) {
    // Slots holding an empty string or the empty marker are skipped. Example: home "12", two the
    // marker, three "34", four and five empty give "12," and then "12,34,"; the trailing comma is
    // then cut, leaving "12,34". With no slot set the result is empty.
    String masjidIds = "";
            String md1 = prefs
                    .getString("com.alledor.masjidihome", "");
            String md2 = prefs
                    .getString("com.alledor.masjiditwo", "");
            String md3 = prefs
                    .getString("com.alledor.masjidithree", "");
            String md4 = prefs
                    .getString("com.alledor.masjidifour", "");
            String md5 = prefs
                    .getString("com.alledor.masjidifive", "");

            if (md1.length() > 0 &&
                    !md1.equals("com.alledor.masjidiempty")) {
            masjidIds = md1 + ",";
            }

            if (md2.length() > 0 &&
                    !md2.equals("com.alledor.masjidiempty")) {
            masjidIds = masjidIds + md2 + ",";
            }

            if (md3.length() > 0 &&
                    !md3.equals("com.alledor.masjidiempty")) {
            masjidIds = masjidIds + md3 + ",";
            }
            if (md4.length() > 0 &&
                    !md4.equals("com.alledor.masjidiempty")) {
            masjidIds = masjidIds + md4 + ",";
            }
            if (md5.length() > 0 &&
                    !md5.equals("com.alledor.masjidiempty")) {
            // The fifth id is added without a comma, so only an earlier slot can leave a trailing
            // comma for the trim below.
            masjidIds = masjidIds + md5;
            }
            if(masjidIds.endsWith(",")){
            masjidIds = masjidIds.substring(0,masjidIds.length()-1);
            }

    Log.d("Masjidi","Returning Current Masjid List"+masjidIds);
    return masjidIds;
    }
}
