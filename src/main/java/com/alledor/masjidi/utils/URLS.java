/*
 * Builds the request URLs for the prayer-times server. Each public builder joins a script path and
 * its own arguments with a shared tail from getStandardParams. That tail holds the device, app
 * version, identity, email and time zone, read from Build, the package manager, Firebase, shared
 * preferences and the account list. The builder then strips every space and passes the result
 * through server, so a system property can redirect it. Every call re-reads these sources, so
 * nothing is cached between calls.
 */
package com.alledor.masjidi.utils;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.util.Patterns;

import androidx.core.content.ContextCompat;

import com.google.firebase.iid.FirebaseInstanceId;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.TimeZone;
import java.util.regex.Pattern;

public class URLS {

    String LOG_TAG = "URLS";
    Context contxt;

    public URLS(Context contxt, String LOG_TAG_) {

        this.contxt = contxt;

    }

    // parameters that are so generic that all functions use them
    // if you want to add any more parameters do it here
    private String getStandardParams() {

        // consider subscriber id or device id
        String subscriberId = getSubscriberId();
        String idParameter = "";
        // A stored subscriber id is sent as subscriber_id; only when it is empty does the Firebase
        // token go out as device_id.
        if (subscriberId.equals(""))
            idParameter = ("&device_id=" + getDeviceId());
        else
            idParameter = ("&subscriber_id=" + subscriberId);

        // api_version repeats the client version. Every value starts with &, so callers append
        // this tail right after their own first parameter.
        String parameters = "&os_ver=" + getOSVersion() + "&client_id="
                + getClientId() + "&client_version=" + getClientVersion()
                + "&api_version=" + getClientVersion() + "&device_name="
                + getDeviceName() + idParameter + "&email="
                + getEmailId() + "&timezone=" + getTimeZone();

        Log.d(LOG_TAG, "Standard Params = " + parameters);
        return parameters;

    }

    // get OS Version
    private int getOSVersion() {

        return Build.VERSION.SDK_INT;

    }

    private String getClientId() {

        return "Android-FCM_" + getDeviceName();

    }

    /**
     * Returns null if the package cannot be found, and string concatenation then writes it as the
     * text null.
     */
    private String getClientVersion() {

        String versionName = null;
        try {
            PackageInfo pInfo = contxt.getPackageManager().getPackageInfo(
                    contxt.getPackageName(), 0);
            versionName = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return versionName;

    }

    /**
     * Manufacturer abc and model Z 5 give AbcZ 5, whose space is stripped later. A model that
     * already starts with the manufacturer is used alone, capitalized.
     */
    private String getDeviceName() {

        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + model;
        }

    }

    public String getSubscribe(String masjidID) {

        // Builds the same query as getRegisterSubscriberUrl, allow_alert included; only the log
        // line differs.
        String URL = "https://www.prayer-times.example/salahtime/RegisterSubscriber.php?"
                + "masjid_id="
                + masjidID
                + getStandardParams() + "&allow_alert=" + getAllowAlerts();

        Log.d("Masjidi", "Subscriber" + LOG_TAG + " " + URL);
        return server(URL.replace(" ", ""));

    }

    private String getDeviceId() {

        String gcm_key = FirebaseInstanceId.getInstance().getToken();
        Log.d("Masjidi", LOG_TAG + "GCM HERE THE DEVICE ID = " + gcm_key);
        return gcm_key;

    }

    private String getSubscriberId() {

        SharedPreferences prefs = contxt.getSharedPreferences(
                "com.alledor.masjidi", Context.MODE_PRIVATE);
        Log.d("Masjidi", LOG_TAG + "SUBSCRIBER ID FROM PREFS = "
                + prefs.getString("com.alledor.masjidisubscriber_id", ""));
        String subscriberId = prefs.getString("com.alledor.masjidisubscriber_id",
                "");
        // A stored literal null string counts as no id, so the caller falls back to device_id.
        if (subscriberId == null || subscriberId.equals("null"))
            subscriberId = "";
        return subscriberId;

    }

    // get EmailID from prefs or from Account manager

    public String getEmailId() {

        SharedPreferences prefs = contxt.getSharedPreferences(
                "com.alledor.masjidi", Context.MODE_PRIVATE);

        // Checks preferences first. When that is empty and GET_ACCOUNTS is granted, it scans
        // device accounts and keeps the last name matching the email pattern.
        String emailID = prefs.getString("com.alledor.masjidiuser_email", "");
        Log.d(LOG_TAG, "User Email from Prefs is:" + emailID);

        if (emailID.equals("")) {
            Pattern emailPattern = Patterns.EMAIL_ADDRESS;
            if (ContextCompat.checkSelfPermission(contxt,
                    Manifest.permission.GET_ACCOUNTS) != PackageManager.PERMISSION_GRANTED) {
            } else {
                Account[] accounts = AccountManager.get(contxt).getAccounts();
                for (Account account : accounts) {
                    if (emailPattern.matcher(account.name).matches()) {
                        emailID = account.name;
                    }
                }

                try {
                    // Encoded as UTF-8 form data, so @ becomes %40. Without the permission the
                    // empty string is returned.
                    emailID = URLEncoder.encode(emailID, "utf-8");
                } catch (UnsupportedEncodingException e) {
                    Log.e(LOG_TAG, "Exception", e);
                    e.printStackTrace();
                }

            }
        }

        return emailID;
    }

    private double getTimeZone() {

        TimeZone tz = TimeZone.getDefault();
        // getOffset at the current instant includes daylight saving, so UTC+5:30 gives 19800000
        // ms, which is 5.5 hours.
        long offsetms = tz.getOffset(System.currentTimeMillis()); // offset in ms
        double offsethours = offsetms / 1000.0 / 3600.0;

        return offsethours;
    }

    /**
     * Points a server URL at the origin in the system property "masjidi.server" (such as
     * http://127.0.0.1:8080), which replaces its scheme and host; unset, the URL stays as written.
     */
    public static String server(String url) {
        String origin = System.getProperty("masjidi.server");
        // The regex matches scheme and host, port included, up to the first slash. Only the path
        // and query survive, so /salahtime/GetSalahTime.php?masjid_id=7 follows the new origin
        // unchanged.
        return origin == null || origin.isEmpty() ? url : url.replaceFirst("^https?://[^/]+", origin);
    }

    public String getMasjidURL(String masjidID) {

        String URL = "https://www.prayer-times.example/salahtime/GetSalahTime.php?"
                + "masjid_id=" + masjidID + getStandardParams();

        Log.d("Masjidi", LOG_TAG + " " + URL);

        // Spaces are removed from the whole URL, including any inside values such as the device
        // name.
        return server(URL.replace(" ", ""));

    }

    public String getRegisterSubscriberUrl(String masjidID) {

        String URL = "https://www.prayer-times.example/salahtime/RegisterSubscriber.php"
                + "?masjid_id=" + masjidID + getStandardParams() + "&allow_alert=" + getAllowAlerts();
        Log.d("Masjidi", LOG_TAG + " " + URL);
        return server(URL.replace(" ", ""));

    }

    private String getAllowAlerts() {
        SharedPreferences prefs = contxt.getSharedPreferences(
                "com.alledor.masjidi", Context.MODE_PRIVATE);
        // Defaults to true, so a user who never changed the setting sends allow_alert=1.
        Boolean allow_alerts = prefs.getBoolean("com.alledor.masjidichanges_iqamah_alert", true);
        if (allow_alerts) return "1" ;
        else return "0";
    }

    public String getListUrl(double latitude, double longitude,
                             String distance) {

        String URL = "https://www.prayer-times.example/salahtime/GetMasjidList.php?"
                + "lat=" + getStandardParams() + "&lat=" + latitude + "&long="
                + longitude + "&dist=" + distance + "&timezone="
                + getTimeZone();

        Log.d("Masjidi", LOG_TAG + " " + URL);
        return server(URL.replace(" ", ""));
    }

    public String getListKeywordUrl(String searchString, String distance) {

        // Uri.encode turns spaces in the search text into %20 before the space removal, so
        // multi-word searches keep their words apart.
        String URL = "https://www.prayer-times.example/salahtime/GetMasjidList.php?"
                + "searchKey=" + Uri.encode(searchString)
                + "&dist=" + distance + getStandardParams();

        Log.d("Masjidi", LOG_TAG + " " + URL);
        return server(URL.replace(" ", ""));

    }

    public String getMasjidRequestUrl(String masjidID) {

        String URL = "https://www.prayer-times.example/salahtime/MasjidRequest.php?"
                + "masjid_id=" + masjidID + getStandardParams();
        Log.d("Masjidi", LOG_TAG + " " + URL);
        return server(URL.replace(" ", ""));
    }

    // capitalize device model string
    private String capitalize(String s) {

        // Empty or null input gives an empty string. Otherwise only the first character is
        // upper-cased, so abc becomes Abc.
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }

    }

}
