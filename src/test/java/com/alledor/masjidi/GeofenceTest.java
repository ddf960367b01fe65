/*
 * Checks the geofence around a saved home masjid. The main screen must register a 100 metre fence
 * that targets the geofence receiver. Walking in must prompt to vibrate and walking out must
 * prompt to ring again, with the ringer and MASJIDMUTED updated by each action. No prompt may
 * appear when the ringer is already silent. Fence registration and device position go through
 * ReactiveLocationProvider's registered and deviceAt, and prompts are read from the notification
 * manager's shadow after pending work settles.
 */
package com.alledor.masjidi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.media.AudioManager;

import com.alledor.masjidi.activities.ViewPagerFragmentActivity;
import com.alledor.masjidi.receivers.GeofenceBroadcastReceiver;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingRequest;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Map;

import pl.charmas.android.reactivelocation.ReactiveLocationProvider;

public class GeofenceTest extends AppTest {

    /**
     * Settles first so the receiver's notification gets posted, then reads the one with id
     * 9876431, which is null when nothing was shown.
     */
    private static Notification prompt() {
        settle();
        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(nm).getNotification(9876431);
    }

    @Test
    public void homeMasjidGetsA100MetreGeofence() {
        new MasjidPreferencesManager(app()).addMasjid("101", 0);
        ViewPagerFragmentActivity main = Robolectric.buildActivity(ViewPagerFragmentActivity.class).setup().get();
        // Waits until the masjid's details are stored under Masjid101, since the fence is built
        // from their coordinates.
        assertTrue(await(() -> !prefs().getString("Masjid101", "").isEmpty()));
        // Pausing and resuming after the details are stored lets the fence be registered with
        // those coordinates.
        main.onPause();
        main.onResume();
        settle();
        Map.Entry<PendingIntent, GeofencingRequest> fence = ReactiveLocationProvider.registered(app()).entrySet().iterator().next();
        assertEquals(GeofenceBroadcastReceiver.class.getName(), shadowOf(fence.getKey()).getSavedIntent().getComponent().getClassName());
        Geofence g = fence.getValue().getGeofences().get(0);
        assertEquals("GEOFENCE101", g.getRequestId());
        // At latitude 30.245 one degree of longitude is about 96 km. So 0.0009 degrees is about 87
        // m, inside the 100 m radius, and 0.0015 degrees is about 144 m, outside it.
        assertTrue(g.contains(30.2450, -97.7290 + 0.0009));
        assertTrue(!g.contains(30.2450, -97.7290 + 0.0015));
    }

    @Test
    public void enteringPromptsToVibrateAndLeavingToRingAgain() throws Exception {
        // Longitude comes before latitude in this constructor.
        new GeofenceHelper(app(), "101", -97.7290, 30.2450, 100f).addGeofence();
        AudioManager audio = (AudioManager) app().getSystemService(Context.AUDIO_SERVICE);
        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        // About 15 m from the centre, well inside the fence, so this counts as entering.
        ReactiveLocationProvider.deviceAt(app(), 30.2451, -97.7291);
        Notification enter = prompt();
        assertEquals("Approaching Masjid", shadowOf(enter).getContentTitle().toString());
        assertEquals("masjidi_iqamah", enter.getChannelId());
        assertEquals("Vibrate", enter.actions[0].title.toString());
        enter.actions[0].actionIntent.send();
        settle();
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
        // Accepting the prompt records YES here; the leaving prompt's action sets it back to NOPE.
        assertEquals("YES", prefs().getString("MASJIDMUTED", ""));
        // 0.015 degrees of latitude north, about 1.7 km from the centre, so this counts as
        // leaving.
        ReactiveLocationProvider.deviceAt(app(), 30.2600, -97.7290);
        Notification exit = prompt();
        assertEquals("Leaving Masjid", shadowOf(exit).getContentTitle().toString());
        exit.actions[0].actionIntent.send();
        settle();
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
        assertEquals("NOPE", prefs().getString("MASJIDMUTED", ""));
    }

    @Test
    public void enteringWithTheRingerAlreadyQuietPromptsNothing() throws Exception {
        new GeofenceHelper(app(), "102", -97.7390, 30.3240, 100f).addGeofence();
        ((AudioManager) app().getSystemService(Context.AUDIO_SERVICE)).setRingerMode(AudioManager.RINGER_MODE_SILENT);
        ReactiveLocationProvider.deviceAt(app(), 30.3240, -97.7390);
        assertEquals(null, prompt());
    }
}
