package com.alledor.masjidi;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.LocationSource;
import com.alledor.masjidi.events.Refresh;

/**
 * Bridges LocationManager updates to the Maps my-location layer; getBestAvailableProvider() must
 * run before activate(), or no updates are requested.
 */
public class FollowMeLocationSource implements LocationSource, LocationListener{
    private OnLocationChangedListener mListener;
    private LocationManager locationManager;
    private final Criteria criteria = new Criteria();
    private String bestAvailableProvider;
    Context cntxt;

    public FollowMeLocationSource(Context context){
        cntxt=context;
        // The manager is fetched once here; getLocation() fetches it again and overwrites this
        // field.
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        criteria.setAccuracy(Criteria.ACCURACY_FINE);
        criteria.setPowerRequirement(Criteria.POWER_LOW);
        // Requiring altitude, bearing and speed narrows which providers getBestProvider can
        // return, so it may return null.
        criteria.setAltitudeRequired(true);
        criteria.setBearingRequired(true);
        criteria.setSpeedRequired(true);
        criteria.setCostAllowed(true);
    }

    /* Updates the name of the location provider.*/
    public void getBestAvailableProvider() {
        /*
         * Get the best provider (GPS or network) based on the FINE_LOCATION criteria.
         */
        bestAvailableProvider = locationManager.getBestProvider(criteria, true);
    }

    /* Activates this provider. This provider will notify the supplied listener
     * periodically, until you call deactivate().
     * This method is automatically invoked by enabling my-location layer. */
    @Override
    public void activate(OnLocationChangedListener listener) {
        // We need to keep a reference to my-location layer's listener so we can push forward
        // location updates to it when we receive them from Location Manager.
        mListener = listener;

        // Request location updates from Location Manager
        if (bestAvailableProvider != null) {
            // Updates arrive at most every 1000 ms and only after moving at least 1 metre. With a
            // null provider nothing is requested, yet the listener is still kept.
            locationManager.requestLocationUpdates(bestAvailableProvider, 1000, 1, this);
        }
    }

    /* Deactivates this provider.
     * This method is automatically invoked by disabling my-location layer. */
    @Override
    public void deactivate() {
        // Remove location updates from Location Manager
        locationManager.removeUpdates(this);
        // Clearing the listener makes late callbacks that arrive after removeUpdates a no-op in
        // onLocationChanged.
        mListener = null;
    }

    /* Called when the Location Manager has a new (best) location. */
    @Override
    public void onLocationChanged(Location location) {
        // Push location updates to the registered listener..
        if (mListener != null) {
            mListener.onLocationChanged(location);
        }
    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {
    }

    /**
     * Enabling any provider posts a Refresh on the application bus, so the context's application
     * must be MyApplication or the cast fails.
     */
    @Override
    public void onProviderEnabled(String s) {
        ((MyApplication) cntxt.getApplicationContext()).getBusInstance().post(new Refresh(true));
    }

    @Override
    public void onProviderDisabled(String s) {

    }

    /**
     * Returns the network provider's last known fix first and falls back to GPS only when that is
     * null. May return null, and registers this object for updates as a side effect.
     */
    public Location getLocation() {
        Location location = null;
        try {
            // Reassigning here replaces the manager used by activate/deactivate; both come from
            // the same system service.
            locationManager = (LocationManager) cntxt.getSystemService(Context.LOCATION_SERVICE);
            // getting GPS status
            if (ContextCompat.checkSelfPermission(cntxt, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                    ||ContextCompat.checkSelfPermission(cntxt, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

                boolean isGPSEnabled = locationManager
                        .isProviderEnabled(LocationManager.GPS_PROVIDER);
                Log.d("Masjidi","MyLoc : isGPSEnabled="+isGPSEnabled);
                // getting network status
                boolean isNetworkEnabled = locationManager
                        .isProviderEnabled(LocationManager.NETWORK_PROVIDER);
                Log.d("Masjidi","MyLoc :  isNetworkEnabled="+isNetworkEnabled);
                // With both providers off, the settings dialog is shown and null is returned. This
                // needs a context that can host a dialog.
                if (!isGPSEnabled && !isNetworkEnabled) {
                    // no network provider is enabled
                    showSettings();

                } else {

                    // First get location from Network Provider
                    if (isNetworkEnabled) {
                        // Registering for updates also lets onLocationChanged forward fresh fixes
                        // to the map listener once activate() has set it.
                        locationManager.requestLocationUpdates(
                                LocationManager.NETWORK_PROVIDER,
                                1000,
                                1, this);
                        Log.d("Masjidi", "MyLoc: Network");
                        if (locationManager != null) {
                            location = locationManager
                                    .getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

                        }
                    }
                    //get the location by gps
                    if (isGPSEnabled && location == null ) {

                        locationManager.requestLocationUpdates(
                                LocationManager.GPS_PROVIDER,
                                1000,
                                1, this);

                        Log.d("Masjidi", "MyLoc: GPS Enabled");

                        if (locationManager != null) {
                            location = locationManager
                                    .getLastKnownLocation(LocationManager.GPS_PROVIDER);
                        }
                    }

                }
            }

        } catch (Exception e) {
            // Any failure, including a SecurityException from a revoked permission, is swallowed,
            // and whatever location was set so far is returned.
            e.printStackTrace();
        }
        if (location != null){
        Log.d("Masjidi","MyLoc: lat "+String.valueOf(location.getLatitude())+" Long "+String.valueOf(location.getLongitude()));}
        return location;
    }

    /**
     * Function to show settings alert dialog
     * On pressing Settings button will lauch Settings Options
     */
    private void showSettings(){
        // The builder needs an Activity context; an application context cannot show this dialog.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(cntxt);
        // Setting Dialog Message
        alertDialog.setMessage(cntxt.getResources().getString(R.string.gps_request));
        // On pressing Settings button
        alertDialog.setPositiveButton(cntxt.getResources().getString(R.string.lang_string_settings),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int which) {
                        openSettings();
                    }
                });
        // on pressing cancel button
        alertDialog.setNegativeButton(cntxt.getString(R.string.lang_string_cancel),
                new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {}});
        // Showing Alert Message
        alertDialog.show();
    }
    // call GPS setting intent
    private void openSettings() {
        // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK, which is
        // not set here.
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        cntxt.startActivity(intent);
    }

}
