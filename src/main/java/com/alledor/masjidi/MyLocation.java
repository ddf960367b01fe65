/*
 * Gets a one-off device location from the last known fix of the network or GPS provider, and can
 * store it as latitude and longitude strings. Creating an instance schedules a stop of location
 * updates after sixty seconds if no fix was found. getLocation must run before gotLocation, which
 * needs a non-null fix. When both providers are off, a dialog offers to open the location
 * settings.
 */
package com.alledor.masjidi;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

public final class MyLocation implements LocationListener {
    protected LocationManager locationManager;
    public boolean isGPSEnabled = false;
    boolean isNetworkEnabled = false;
    /**
     * Set only by getLocation from getLastKnownLocation, since onLocationChanged is empty; stays
     * null when no provider has a cached fix.
     */
    Location location;

    final Context mContext;

    //define timeout
    long timeOutMS = 60000;


    /**
     * Removes this listener only when no fix was obtained; with a fix, the task leaves updates
     * registered.
     */
    private Runnable task = new Runnable() {
        public void run() {
            Log.d("Masjidi", "MyLoc : Stopping from inside");
            if (location == null) stopUsingGPS();

        }
    };


    /**
     * new Handler() binds to the calling thread's Looper, so the constructor must run on a thread
     * that has one, such as the main thread.
     */
    public MyLocation(Context c) {
        mContext = c;
        //stop it anyway after the timeout
        new Handler().postDelayed(task, timeOutMS);
    }

    /**
     * Network is tried first, and GPS only when the network gave no cached fix. Each provider
     * tried is registered for updates every 5000 ms or 10 m with this listener, though the
     * callbacks do nothing. Any exception, such as a missing location permission, is printed, and
     * the current value, possibly null, is returned.
     */
    public Location getLocation() {
        try {
            locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);

            //get GPS status
            isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            Log.d("Masjidi", "MyLoc : isGPSEnabled=" + isGPSEnabled);

// getting network status
            isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            Log.d("Masjidi", "MyLoc :  isNetworkEnabled=" + isNetworkEnabled);


            // With no provider on, the dialog is shown and the method returns null unless an
            // earlier call already set location.
            if (!isGPSEnabled && !isNetworkEnabled) {
                //no providers enabled

                showSettings();

            } else {


                if (isNetworkEnabled) {
                    locationManager.requestLocationUpdates(
                            LocationManager.NETWORK_PROVIDER,
                            5000,
                            10, this);
                    Log.d("Masjidi", "MyLoc: Network");
                    if (locationManager != null) {
                        location = locationManager
                                .getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                        if (location != null) {
                            location.getLatitude();
                            location.getLongitude();
                        }

                    }

                }

                //use gps
                if (isGPSEnabled) {
                    if (location == null) {
                        locationManager.requestLocationUpdates(
                                LocationManager.GPS_PROVIDER,
                                5000,
                                10, this);
                        Log.d("Masjidi", "MyLoc: GPS Enabled");
                        if (locationManager != null) {
                            location = locationManager
                                    .getLastKnownLocation(LocationManager.GPS_PROVIDER);
                            if (location != null) {
                                location.getLatitude();
                                location.getLongitude();
                            }
                        }
                    }
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if (location != null) {
            Log.d("Masjidi", "MyLoc: lat " + String.valueOf(location.getLatitude()) + " Long " + String.valueOf(location.getLongitude()));
        }
        return location;
    }


    /**
     * Does nothing if getLocation has not run, because locationManager is set there.
     */
    public void stopUsingGPS() {
        if (locationManager != null) {
            locationManager.removeUpdates(MyLocation.this);

        }

    }

    /**
     * Throws NullPointerException if location is null, so call it only after getLocation returned
     * a fix. The "changed" key is committed after both coordinates, telling other code that a new
     * latitude and longitude are stored.
     */
    public void gotLocation() {

        saveCoords(location.getLongitude(), location.getLatitude());

        SharedPreferences prefs = mContext.getSharedPreferences(
                "com.alledor.masjidi", Context.MODE_PRIVATE);

        //Lets tell others we have an updated lat long now
        prefs.edit().putString("com.alledor.masjidi" + "changed", "changed").commit();
    }

    /**
     * Values are stored as Double.toString strings, e.g. 51.5 becomes "51.5", in two separate
     * synchronous commits.
     */
    private void saveCoords(double longitude, double latitude) {
        SharedPreferences prefs;
        Log.d("Masjidi", "saving loc called");
        prefs = mContext.getSharedPreferences(
                "com.alledor.masjidi", Context.MODE_PRIVATE);
        prefs.edit().putString("com.alledor.masjidi" + "longitude", Double.toString(longitude)).commit();
        prefs.edit().putString("com.alledor.masjidi" + "latitude", Double.toString(latitude)).commit();
    }


    public void onLocationChanged(Location locn) {
    }

    public void onProviderDisabled(String provider) {
    }


    public void onProviderEnabled(String provider) {
    }

    public void onStatusChanged(String provider, int status,
                                Bundle extras) {
    }

    /**
     * Needs a context that can show a dialog, such as an Activity; Cancel only dismisses it.
     */
    private void showSettings() {

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);
        alertDialog.setMessage(mContext.getResources().getString(R.string.location_services_disabled));
        alertDialog.setPositiveButton(mContext.getResources().getString(R.string.settings),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        openSettings();
                    }
                });

        alertDialog.setNegativeButton(mContext.getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

        alertDialog.show();
    }

    /**
     * Opens the system location source settings screen through mContext.
     */
    void openSettings() {
        final android.content.Intent gpsOptionsIntent = new android.content.Intent(
                android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        mContext.startActivity(gpsOptionsIntent);
    }

}
