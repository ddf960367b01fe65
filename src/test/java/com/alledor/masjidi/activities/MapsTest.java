/*
 * Exercises the map-based screens: a masjid's map with directions and contact export, the travel
 * map of nearby masjids, the location-settings prompt, the Qiblah compass and the search screen's
 * map. Tests place the device with deviceAt, build an activity through its lifecycle, and read the
 * GoogleMap back through map to inspect markers, circles and info windows. await and settle let
 * asynchronous loading finish before assertions. DeviceContacts is registered as the contacts
 * provider only in the contact test, so rows the app writes there end up in its static list.
 */
package com.alledor.masjidi.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.view.MotionEvent;
import android.widget.TextView;

import com.alledor.masjidi.AppTest;
import com.alledor.masjidi.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

public class MapsTest extends AppTest {

    /** The device's contacts store: it keeps what is written to it and finds nobody. */
    public static class DeviceContacts extends ContentProvider {
        /**
         * Static so the test body can read what the activity inserted through the ContentResolver.
         * Nothing in this class clears it.
         */
        static final List<ContentValues> rows = new ArrayList<>();

        @Override public boolean onCreate() { return true; }
        /**
         * Every query returns an empty cursor with the requested columns, so any lookup for an
         * existing contact finds nothing.
         */
        @Override public Cursor query(Uri uri, String[] projection, String s, String[] a, String o) { return new MatrixCursor(projection); }
        @Override public String getType(Uri uri) { return null; }
        /**
         * Each insert is recorded and answered with a uri ending in the new row count. For
         * example, the third insert returns uri/3, which gives later inserts a distinct id to
         * refer to.
         */
        @Override public Uri insert(Uri uri, ContentValues values) { rows.add(values); return Uri.withAppendedPath(uri, String.valueOf(rows.size())); }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void masjidMapShowsDetailsDirectionsAndAddsAContact() {
        deviceAt(30.2672, -97.7431);
        // The masjid record is stored under Masjid101 before launch because the intent carries
        // only the id; without it the screen closes, as the next test shows.
        prefs().edit().putString("Masjid101", server.masjid("101").toString()).commit();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MapActivity.class).putExtra("com.alledor.masjidifragment_masjid_id", "101");
        ActivityController<MapActivity> controller = Robolectric.buildActivity(MapActivity.class, intent).setup();
        MapActivity screen = controller.get();
        assertEquals("Masjid Al-Noor", ((TextView) screen.findViewById(R.id.title_map)).getText().toString());
        GoogleMap map = map(screen, R.id.map);
        // The masjid marker is matched by title and by exact latitude 30.2450, the same point that
        // appears as daddr in the directions link below.
        assertTrue(map.getMarkers().stream().anyMatch(m -> "Masjid Al-Noor".equals(m.getTitle()) && m.getPosition().latitude == 30.2450));
        // The first circle must have a radius of 100, which the Maps API measures in metres.
        assertEquals(100, map.getCircles().get(0).getRadius(), 0);
        // A pause and resume must not duplicate overlays: after settle there are still two markers
        // and one circle.
        controller.pause().resume();
        settle();
        assertEquals(2, map.getMarkers().size());
        assertEquals(1, map.getCircles().size());
        screen.findViewById(R.id.dir_iv).performClick();
        // The directions link puts the device position in saddr and the masjid position in daddr.
        assertEquals("http://maps.google.com/maps?saddr=30.2672,-97.7431&daddr=30.2450,-97.7290", next(screen).getDataString());

        // The contacts provider and both contact permissions are set up only now, after the map
        // checks.
        Robolectric.setupContentProvider(DeviceContacts.class, ContactsContract.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        // The icon is driven by an ACTION_DOWN touch event rather than performClick; it opens the
        // confirmation dialog.
        screen.findViewById(R.id.contact_iv).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        ShadowDialog.getLatestDialog().findViewById(R.id.button_contact_ok).performClick();
        // Confirming shows a success toast, and the provider must have received both a
        // phone-number row and a display-name row for the masjid.
        assertEquals("Masjid details added to contacts.", ShadowToast.getTextOfLatestToast());
        assertTrue(DeviceContacts.rows.stream().anyMatch(v -> "512-555-0101".equals(v.getAsString(ContactsContract.CommonDataKinds.Phone.NUMBER))));
        assertTrue(DeviceContacts.rows.stream().anyMatch(v -> "Masjid Al-Noor".equals(v.getAsString(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME))));
    }

    @Test
    public void mapOfAMasjidNotSavedYetCloses() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MapActivity.class).putExtra("com.alledor.masjidifragment_masjid_id", "101");
        // Without a stored Masjid101 record, create alone is enough for the screen to finish
        // itself.
        assertTrue(Robolectric.buildActivity(MapActivity.class, intent).create().get().isFinishing());
    }

    @Test
    public void travelModeListsNearbyMasjidsAsMarkersWithInfoWindows() {
        deviceAt(30.2672, -97.7431);
        ActivityController<TravelMapActivity> controller = Robolectric.buildActivity(TravelMapActivity.class).setup();
        TravelMapActivity screen = controller.get();
        // The permission result is delivered directly, with request code 456 and result 0, which
        // is PERMISSION_GRANTED.
        screen.onRequestPermissionsResult(456, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{0});
        GoogleMap map = map(screen, R.id.map_travel);
        // mMap is read by reflection and awaited because the map arrives asynchronously; the
        // markers are then awaited until all four nearby masjids are shown.
        assertTrue(await(() -> ReflectionHelpers.getField(screen, "mMap") != null));
        assertTrue(await(() -> map.getMarkers().size() == 4));
        controller.pause();
        // Pausing turns the map's my-location layer off and resuming turns it back on, checked
        // through the map's myLocationEnabled field.
        assertFalse(ReflectionHelpers.getField(map, "myLocationEnabled"));
        controller.resume();
        assertTrue(ReflectionHelpers.getField(map, "myLocationEnabled"));
        // Moving the device 0.0018 degrees north must update currentLocation; the test then waits
        // for four markers again.
        deviceAt(30.2690, -97.7431);
        settle();
        assertEquals(30.2690, ((com.google.android.gms.maps.model.LatLng) ReflectionHelpers.getField(screen, "currentLocation")).latitude, 1e-6);
        assertTrue(await(() -> map.getMarkers().size() == 4));
        // Markers carry the masjid id as their title; tapping 103 fills the info window with its
        // name and address.
        Marker ibrahim = map.getMarkers().stream().filter(m -> m.getTitle().equals("103")).findFirst().get();
        map.tapMarker(ibrahim);
        List<String> info = texts(map.getInfoWindow());
        assertTrue(info.toString(), info.contains("Masjid Ibrahim") && info.contains("200 Main St"));
    }

    @Test
    public void travelModeOffersLocationSettingsWhenLocationIsOff() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // With the permission granted but location services off, building the screen shows a
        // dialog whose positive button opens the system location settings.
        shadowOf(lm).setLocationEnabled(false);
        TravelMapActivity screen = Robolectric.buildActivity(TravelMapActivity.class).setup().get();
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(offer);
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, next(screen).getAction());
    }

    @Test
    public void compassTurnsTheNeedleToTheQiblahAfterTheFirstGrant() {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        Sensor magnetometer = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
        // Both sensors are registered before the activity is built, so they are present when it
        // sets up.
        shadowOf(sensors).addSensor(accelerometer);
        shadowOf(sensors).addSensor(magnetometer);
        ActivityController<CompassActivity> controller = Robolectric.buildActivity(CompassActivity.class).setup();
        CompassActivity screen = controller.get();
        // A pause and resume before any location grant must not finish the screen.
        controller.pause();
        assertFalse(screen.isFinishing());
        controller.resume();
        deviceAt(30.2672, -97.7431);
        // The grant is delivered directly through onPermissionGranted after deviceAt has placed
        // the device in Austin.
        screen.onPermissionGranted(new String[]{Manifest.permission.ACCESS_FINE_LOCATION});
        // The gravity reading 9.81 on z means the device lies flat, and the field vector's
        // horizontal part points along the device's y axis, so the magnetic heading is zero. The
        // timestamps use elapsedRealtimeNanos, the clock sensor events use.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{0f, 0f, 9.81f}).setTimestamp(SystemClock.elapsedRealtimeNanos()).build());
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(magnetometer, new float[]{0f, 22f, -40f}).setTimestamp(SystemClock.elapsedRealtimeNanos()).build());
        // direction holds the Qiblah bearing, which from Austin must fall between 35 and 50
        // degrees.
        float qiblah = ReflectionHelpers.getField(screen, "direction");
        assertTrue("Qiblah from Austin " + qiblah, qiblah > 35 && qiblah < 50);
        // With a magnetic heading of zero, the true heading in azimuthRadians should equal the
        // local declination. The test computes that declination with GeomagneticField for the same
        // point and time and allows half a degree of difference.
        float heading = ReflectionHelpers.getField(screen, "azimuthRadians");
        float declination = new android.hardware.GeomagneticField(30.2672f, -97.7431f, 0f, System.currentTimeMillis()).getDeclination();
        assertEquals(declination, Math.toDegrees(heading), 0.5);
    }

    @Test
    public void searchMapFollowsTheDeviceLocation() {
        deviceAt(30.2672, -97.7431);
        MasajidList search = Robolectric.buildActivity(MasajidList.class).setup().get();
        // The list is awaited first so the screen has finished its first load before the device
        // moves.
        assertTrue(await(() -> ((android.widget.ListView) search.findViewById(R.id.listV)).getCount() > 0));
        GoogleMap map = map(search, R.id.masajid_list_map);
        deviceAt(30.2700, -97.7400);
        settle();
        Location mine = map.getMyLocation();
        // After the move and settle, the map's my-location must report the new latitude 30.2700.
        assertEquals(30.2700, mine.getLatitude(), 1e-6);
    }
}
