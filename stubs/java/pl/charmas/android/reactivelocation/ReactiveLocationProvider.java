/*
 * Stand-in for ReactiveLocationProvider over the Play services location host, which can't run here.
 * It keeps the registered geofences; deviceAt(...) plays the host's part: given where the device now
 * is, it sends each registration's PendingIntent with the enter or exit transition it crossed.
 */
package pl.charmas.android.reactivelocation;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import com.google.android.gms.location.GeofencingRequest;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import rx.Observable;

public class ReactiveLocationProvider {
    /** One location host per device (application): its registrations and the fences it is in. */
    private static final Map<Context, Map<PendingIntent, GeofencingRequest>> hosts = new WeakHashMap<>();
    private static final Map<Context, Set<String>> insides = new WeakHashMap<>();
    private final Map<PendingIntent, GeofencingRequest> registered;

    public ReactiveLocationProvider(Context context) {
        registered = host(context);
    }

    private static synchronized Map<PendingIntent, GeofencingRequest> host(Context context) {
        return hosts.computeIfAbsent(context.getApplicationContext(), c -> new LinkedHashMap<>());
    }

    public Observable<Status> addGeofences(PendingIntent intent, GeofencingRequest request) {
        synchronized (registered) {
            registered.put(intent, request);
        }
        return Observable.just(new Status(0));
    }

    public Observable<Status> removeGeofences(PendingIntent intent) {
        synchronized (registered) {
            registered.remove(intent);
        }
        return Observable.just(new Status(0));
    }

    /** The geofences registered on this device, for the location host. */
    public static Map<PendingIntent, GeofencingRequest> registered(Context context) {
        Map<PendingIntent, GeofencingRequest> registered = host(context);
        synchronized (registered) {
            return new LinkedHashMap<>(registered);
        }
    }

    /** The location host's part: the device is now at lat/lng. */
    public static void deviceAt(Context context, double lat, double lng) throws PendingIntent.CanceledException {
        Set<String> inside;
        synchronized (ReactiveLocationProvider.class) {
            inside = insides.computeIfAbsent(context.getApplicationContext(), c -> new HashSet<>());
        }
        for (Map.Entry<PendingIntent, GeofencingRequest> e : registered(context).entrySet()) {
            for (Geofence g : e.getValue().getGeofences()) {
                boolean in = g.contains(lat, lng);
                if (in != inside.contains(g.getRequestId())) {
                    if (in) inside.add(g.getRequestId()); else inside.remove(g.getRequestId());
                    Intent fill = new Intent().putExtra(GeofencingEvent.EXTRA_TRANSITION,
                            in ? Geofence.GEOFENCE_TRANSITION_ENTER : Geofence.GEOFENCE_TRANSITION_EXIT);
                    e.getKey().send(context, 0, fill);
                }
            }
        }
    }
}
