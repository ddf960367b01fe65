/*
 * Application subclass that builds the single Otto bus MasjidPreferencesManager posts on. At
 * start-up it also saves the five stored masjid slots as a JSON array. It starts Crashlytics
 * through Fabric and Flurry analytics, and stores a serialised user when asked.
 */
package com.alledor.masjidi;

import android.app.Application;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.gson.Gson;
import com.squareup.otto.Bus;
import com.alledor.masjidi.rest.model.MasjidiUser;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;

/**
 * Android Application Class. Used for accessing singletons.
 */

public class MyApplication extends Application {
    private SharedPreferences mPrefs;

    /**
     * Null until onCreate runs; after that getBusInstance returns this same instance each time.
     */
    Bus MasjidiBus;

    public Bus getBusInstance() {
        return this.MasjidiBus;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate() {
        Log.d("MyApplication", " onCreate: Masjidi MyApplication has been created");
        super.onCreate();

        Fabric.with(this, new Crashlytics());


        MasjidiBus = new Bus();

        mPrefs = getSharedPreferences("com.alledor.masjidi", MODE_PRIVATE);
        // Missing keys default to "" here rather than the empty marker, so the checks below drop
        // both unset and freed slots.
        String masjidAsHome = mPrefs.getString("com.alledor.masjidi" + "home", "");
        String masjidAsSecond = mPrefs.getString("com.alledor.masjidi" + "two", "");
        String masjidAsThird = mPrefs.getString("com.alledor.masjidi" + "three", "");
        String masjidAsFourth = mPrefs.getString("com.alledor.masjidi" + "four", "");
        String masjidAsFifth = mPrefs.getString("com.alledor.masjidi" + "five", "");

        // Keeps slot order: home A, slot two freed, three B and the rest unset give ["A","B"].
        ArrayList<String> masjidIds = new ArrayList<String>();
        if (masjidAsHome.length() > 0 && !masjidAsHome.equals("com.alledor.masjidi" + "empty")) {
            masjidIds.add(masjidAsHome);
        }
        if (masjidAsSecond.length() > 0 && !masjidAsSecond.equals("com.alledor.masjidi" + "empty")) {
            masjidIds.add(masjidAsSecond);
        }
        if (masjidAsThird.length() > 0 && !masjidAsThird.equals("com.alledor.masjidi" + "empty")) {
            masjidIds.add(masjidAsThird);
        }
        if (masjidAsFourth.length() > 0 && !masjidAsFourth.equals("com.alledor.masjidi" + "empty")) {
            masjidIds.add(masjidAsFourth);
        }
        if (masjidAsFifth.length() > 0 && !masjidAsFifth.equals("com.alledor.masjidi" + "empty")) {
            masjidIds.add(masjidAsFifth);
        }

        Gson gson = new Gson();
        String masjidIdsJson = gson.toJson(masjidIds);

        Log.w("Masjidi", "Found Current Masjid List : " + masjidIdsJson);

        // Same file as mPrefs. The list is written under an unprefixed key with commit(), so it
        // can be read as soon as onCreate returns.
        SharedPreferences mPreferences = getSharedPreferences("com.alledor.masjidi", MODE_PRIVATE);

        SharedPreferences.Editor mEditor = mPreferences.edit();
        mEditor.putString("masjidIdsJson", masjidIdsJson);
        mEditor.commit();
        Log.w("Masjidi", "Read from sharedPreference : " + mPreferences.getString("masjidIdsJson", ""));


        FlurryAgent.init(MyApplication.this, "YOUR_FLURRY_API_KEY");
    }

    public boolean isPlayInstalled() {
        boolean installed = true;
        // Any result other than SUCCESS, such as a disabled or update-required status, counts as
        // not installed.
        int isSuccess = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (isSuccess != ConnectionResult.SUCCESS) {
            installed = false;
        }
        return installed;
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    public void saveThisUser(MasjidiUser user) {
        // Relies on mPrefs from onCreate. Stores whatever serialize() returns under an unprefixed
        // key, replacing any earlier user.
        mPrefs.edit().putString("MasjidiUser", user.serialize()).apply();
    }

}
