/*
 * Tests for the masjid creation form and its map picker. A FAB on the form starts the map screen.
 * Taps and marker drags there reverse-geocode through a shadowed Geocoder that answers with
 * whatever the test last set, and Up returns an intent that pre-fills a new form. Saving sends the
 * masjid to the server and finishes the form, while missing fields or unresolved coordinates end
 * in toasts. The geocoder answer is a static field, so it carries over between tests unless a test
 * sets it again.
 */
package com.alledor.masjidi.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.widget.EditText;

import com.alledor.masjidi.AppTest;
import com.alledor.masjidi.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Locale;

public class CreateMasjidTest extends AppTest {

    /**
     * The text is set directly on the EditText, with no key events.
     */
    private static void type(CreateMasjidActivity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static String field(CreateMasjidActivity a, int id) {
        return ((EditText) a.findViewById(id)).getText().toString();
    }

    /** The device's geocoding service: it answers with the address the test last gave it. */
    @Implements(Geocoder.class)
    public static class DeviceGeocoder {
        /**
         * The answer is read on every geocode call. When it is null the call returns an empty
         * list, which the map screen treats as a place with no address.
         */
        static Address answer;

        /**
         * maxResults is ignored; the result holds at most the one stored address.
         */
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            return answer == null ? List.of() : List.of(answer);
        }
    }

    private static void geocoderAnswers(String street, String city) {
        Address address = new Address(Locale.US);
        address.setAddressLine(0, street);
        address.setLocality(city);
        address.setAdminArea("TX");
        address.setPostalCode("78660");
        address.setCountryName("USA");
        DeviceGeocoder.answer = address;
    }

    @Test
    @Config(shadows = DeviceGeocoder.class)
    public void mapPicksThePlaceByTapAndDragAndReturnsItToTheForm() {
        deviceAt(30.4394, -97.6200);
        CreateMasjidActivity form = Robolectric.buildActivity(CreateMasjidActivity.class).setup().get();
        type(form, R.id.masjidTitle, "Masjid Al-Huda");
        form.findViewById(R.id.fab_image).performClick();
        // next reads the intent the form started. Its component must be the map screen, and the
        // same intent builds that screen so the typed title travels with it.
        Intent toMap = next(form);
        assertEquals(CreatedMasjidMapActivity.class.getName(), toMap.getComponent().getClassName());
        CreatedMasjidMapActivity mapScreen = Robolectric.buildActivity(CreatedMasjidMapActivity.class, toMap).setup().get();
        // A one-element array lets the map callback lambda store the map, because a lambda cannot
        // assign a local variable.
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) mapScreen.getSupportFragmentManager().findFragmentById(R.id.mapFragment)).getMapAsync(m -> map[0] = m);
        settle();
        // The answer is set before the tap because the tap itself triggers the reverse geocode.
        geocoderAnswers("10 Pecan St", "Pflugerville");
        map[0].tap(new LatLng(30.4394, -97.6200));
        // The marker takes its title from the form's title, carried in through the intent.
        assertEquals("Masjid Al-Huda", map[0].getMarkers().get(0).getTitle());
        settle();
        geocoderAnswers("22 Railroad Ave", "Pflugerville");
        map[0].dragMarker(map[0].getMarkers().get(0), new LatLng(30.4400, -97.6210));
        settle();
        // After the drag the new address is geocoded again, and its street becomes the action-bar
        // title. The title is trimmed before it is compared.
        assertEquals("22 Railroad Ave", mapScreen.getSupportActionBar().getTitle().toString().trim());
        mapScreen.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        Intent back = next(mapScreen);
        CreateMasjidActivity filled = Robolectric.buildActivity(CreateMasjidActivity.class, back).setup().get();
        assertEquals("Masjid Al-Huda", field(filled, R.id.masjidTitle));
        assertEquals("22 Railroad Ave", field(filled, R.id.masjidAddress));
        assertEquals("Pflugerville", field(filled, R.id.masjidCity));
        // The dragged point 30.4400,-97.6210 comes back as "30.44" and "-97.621", so trailing
        // zeros are not kept.
        assertEquals("30.44", field(filled, R.id.masjidLat));
        assertEquals("-97.621", field(filled, R.id.masjidLong));
    }

    @Test
    @Config(shadows = DeviceGeocoder.class)
    public void aPlaceWithoutAnAddressKeepsItsPointAndAGrantShowsMyLocation() {
        CreatedMasjidMapActivity mapScreen = Robolectric.buildActivity(CreatedMasjidMapActivity.class).setup().get();
        GoogleMap map = map(mapScreen, R.id.mapFragment);
        // With no answer the geocoder returns an empty list, and the map screen shows a toast but
        // keeps the tapped point.
        DeviceGeocoder.answer = null;
        map.tap(new LatLng(30.5000, -97.7000));
        settle();
        assertEquals("No address found for this place", ShadowToast.getTextOfLatestToast());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        // Result code 0 is PERMISSION_GRANTED. The permission is granted on the application first
        // so the screen can turn on my-location, and the map has no getter for that setting, so
        // the test reads its field by reflection.
        mapScreen.onRequestPermissionsResult(123, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{0});
        assertTrue(ReflectionHelpers.getField(map, "myLocationEnabled"));
        mapScreen.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        Intent back = shadowOf(mapScreen).getNextStartedActivity();
        CreateMasjidActivity filled = Robolectric.buildActivity(CreateMasjidActivity.class, back).setup().get();
        // Even without an address, the tapped coordinates still reach the form: 30.5000 comes back
        // as "30.5".
        assertEquals("30.5", field(filled, R.id.masjidLat));
        assertEquals("-97.7", field(filled, R.id.masjidLong));
    }

    /**
     * Fills all six fields the save check requires and picks the given menu item. Only latitude
     * varies, so each test can vary the coordinates and then inspect the returned form.
     */
    private CreateMasjidActivity filledForm(String lat, int menuItem) {
        CreateMasjidActivity form = Robolectric.buildActivity(CreateMasjidActivity.class).setup().get();
        type(form, R.id.masjidTitle, "Masjid Al-Huda");
        type(form, R.id.masjidAddress, "10 Pecan St");
        type(form, R.id.masjidCity, "Pflugerville");
        type(form, R.id.masjidState, "TX");
        type(form, R.id.masjidLat, lat);
        type(form, R.id.masjidLong, "-97.62");
        form.onOptionsItemSelected(new RoboMenuItem(menuItem));
        return form;
    }

    @Test
    public void saveSendsTheMasjidToTheServer() {
        CreateMasjidActivity form = filledForm("30.4394", R.id.masjid_details_save);
        // The form finishes right away while the request completes later, so the server's record
        // of the title and latitude is awaited.
        assertTrue(form.isFinishing());
        assertTrue(await(() -> server.createdMasjids.stream().anyMatch(m -> m.get("title").getAsString().equals("Masjid Al-Huda")
                && m.get("latitude").getAsString().equals("30.4394"))));
    }

    @Test
    public void upLeavesWithoutSending() {
        assertTrue(filledForm("30.4394", android.R.id.home).isFinishing());
        // settle lets any queued request run before the test checks that nothing reached the
        // server.
        settle();
        assertTrue(server.createdMasjids.isEmpty());
    }

    @Test
    public void unresolvedCoordinatesShowTheServersRefusal() {
        // A latitude of only spaces still gets sent, and the toast carries the server's refusal
        // text.
        filledForm("  ", R.id.masjid_details_save);
        assertTrue(await(() -> "Longitude and latitude not resolved".equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void missingRequiredFieldsKeepTheFormOpen() {
        CreateMasjidActivity form = Robolectric.buildActivity(CreateMasjidActivity.class).setup().get();
        type(form, R.id.masjidTitle, "Masjid Al-Huda");
        // With only the title typed, the save item shows a toast that lists the required fields,
        // and the form stays open.
        shadowOf(form).clickMenuItem(R.id.masjid_details_save);
        assertEquals("Please enter values for Title, Latitude, Longitude, Address, City, and State.", ShadowToast.getTextOfLatestToast());
        assertTrue(!form.isFinishing());
    }
}
