/*
 * Registers one circular geofence with Google Play location services through the RxJava-based
 * ReactiveLocationProvider. The constructor stores the centre, radius and id; addGeofence builds
 * the request, creates a broadcast PendingIntent aimed at GeofenceBroadcastReceiver, clears the
 * geofences tied to that intent and then adds the new one. Results and errors are only logged, so
 * callers get no feedback.
 */
package com.alledor.masjidi;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingRequest;
import com.alledor.masjidi.receivers.GeofenceBroadcastReceiver;

import pl.charmas.android.reactivelocation.ReactiveLocationProvider;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;

public class GeofenceHelper {
    //helper access class for google geofencing API

    private Context mContext;
    /**
     * The geofence is registered with the request id "GEOFENCE" followed by this value.
     */
    String mGeofenceId;
    double mGeofenceLatitude;
    double mGeofenceLongitude;
    float mGeofenceRadius;
    private ReactiveLocationProvider reactiveLocationProvider;


    String LOG_TAG = "GeofenceHelper";
    /**
     * Longitude comes before latitude in this parameter list, so callers must pass them in that
     * order.
     */
    public GeofenceHelper(Context context, String geofenceId, double geofenceLongitude, double geofenceLatitude, float geofenceRadius) {
        mContext = context;
        mGeofenceId = geofenceId;
        mGeofenceLatitude = geofenceLatitude;
        mGeofenceLongitude = geofenceLongitude;
        mGeofenceRadius = geofenceRadius;
        reactiveLocationProvider = new ReactiveLocationProvider(context);

    }

    /**
     * Runs asynchronously and returns at once. Every instance builds an equal PendingIntent (same
     * receiver, request code 0), so the removal step clears geofences added by earlier calls and
     * each call replaces them. flatMap makes the add wait for the removal; if removal emits an
     * error, the add is skipped and only the error action runs.
     */
    public void addGeofence(){
        final GeofencingRequest geofencingRequest = createGeofencingRequest();
        // A null request means building failed; then nothing is removed or added.
        if (geofencingRequest == null) {
            return;
        }
        final PendingIntent pendingIntent = createNotificationBroadcastPendingIntent();
        //removing old GeofencingRequests before adding the new GeofencingRequest.
        reactiveLocationProvider
                .removeGeofences(pendingIntent)
                .flatMap(new Func1<Status, Observable<Status>>() {
                    @Override
                    public Observable<Status> call(Status status) {
                        return reactiveLocationProvider.addGeofences(pendingIntent, geofencingRequest);
                    }
                })
                .subscribe(
                        new Action1<Status>() {
                            @Override
                            public void call(Status status) {
                                Log.d(LOG_TAG, "Geofence added, success: " +status.isSuccess());
                            }
                        },
                        new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                Log.d(LOG_TAG, "Error adding geofen.", throwable);
                            }
                        }
                );
    }

    /**
     * Builds a never-expiring circle that triggers on both entry and exit; a NumberFormatException
     * while building yields null.
     */
    private GeofencingRequest createGeofencingRequest() {
        Log.d(LOG_TAG, "GEOFENCE" + mGeofenceId + " lat" + mGeofenceLatitude + " lng" + mGeofenceLongitude);
        try {
            //all geofencing settings are given here
            Geofence geofence = new Geofence.Builder()
                    .setRequestId("GEOFENCE" + mGeofenceId)
                    .setCircularRegion(
                            mGeofenceLatitude,
                            mGeofenceLongitude,
                            mGeofenceRadius)
                    .setExpirationDuration(Geofence.NEVER_EXPIRE)
                    .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER | Geofence.GEOFENCE_TRANSITION_EXIT)
                    .build();

            return new GeofencingRequest.Builder()
                .addGeofence(geofence)
                .build();
        }
        catch (NumberFormatException nfe){
            return null;
        }

    }

    /**
     * A fixed request code with FLAG_UPDATE_CURRENT gives one shared PendingIntent that both the
     * removal and add steps match.
     */
    private PendingIntent createNotificationBroadcastPendingIntent() {
        Intent intent = new Intent(mContext, GeofenceBroadcastReceiver.class);
        return PendingIntent.getBroadcast(mContext, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }
 }
