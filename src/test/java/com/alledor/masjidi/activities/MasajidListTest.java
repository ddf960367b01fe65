/*
 * Covers the masjid search screen: nearby results ordered by distance, keyword and place searches,
 * radius buttons, empty and failed searches, and tapping a result to save, subscribe or request
 * it. search places the device, builds the screen and waits for adapter rows. titles reads the
 * first text of each adapter row, so its order is the order shown. Results come from server, and
 * stored preferences such as the search key and distance feed later searches.
 */
package com.alledor.masjidi.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.AutoCompleteTextView;
import android.widget.ListView;

import com.alledor.masjidi.AppTest;
import com.alledor.masjidi.MasjidPreferencesManager;
import com.alledor.masjidi.R;
import com.alledor.masjidi.utils.URLS;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class MasajidListTest extends AppTest {

    private MasajidList search(double lat, double lng) {
        deviceAt(lat, lng);
        MasajidList activity = Robolectric.buildActivity(MasajidList.class).setup().get();
        ListView list = activity.findViewById(R.id.listV);
        // The result of await is not checked here; tests that need rows assert on them afterwards.
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        return activity;
    }

    /**
     * Builds each row through the adapter instead of the ListView's children, so no layout is
     * needed. The first text of a row is its title, and a null adapter gives an empty list.
     */
    private static List<String> titles(MasajidList activity) {
        ListView list = activity.findViewById(R.id.listV);
        List<String> out = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            out.add(texts(list.getAdapter().getView(i, null, list)).get(0));
        }
        return out;
    }

    @Test
    public void nearMeListsTheNearestFirstAndMarksThemOnTheMap() {
        MasajidList activity = search(30.2672, -97.7431);
        // From central Austin the nearest masjid comes first, and that row also shows its address.
        assertEquals(List.of("Masjid Al-Noor", "Westside Musalla", "Northgate Islamic Center", "Masjid Ibrahim"), titles(activity));
        ListView list = activity.findViewById(R.id.listV);
        assertTrue(texts(list.getAdapter().getView(0, null, list)).contains("1200 Riverside Dr"));
        GoogleMap map = map(activity, R.id.masajid_list_map);
        List<Marker> markers = map.getMarkers();
        assertEquals(4, markers.size());
        // Tapping the first marker opens an info window with the same name and address as the
        // first list row.
        map.tapMarker(markers.get(0));
        List<String> info = texts(map.getInfoWindow());
        assertTrue(info.toString(), info.contains("Masjid Al-Noor") && info.contains("1200 Riverside Dr"));
    }

    @Test
    public void keywordSearchAsksTheServerByKeyAndEmptyTextSearchesNearby() {
        MasajidList activity = search(30.2672, -97.7431);
        AutoCompleteTextView box = activity.findViewById(R.id.atv_places);
        box.setText("Ibrahim");
        activity.findViewById(R.id.multi_image_search).performClick();
        // A keyword is sent to the server as a key search, and the list is replaced by its one
        // match.
        assertTrue(await(() -> titles(activity).equals(List.of("Masjid Ibrahim"))));
        box.setText("zzzz");
        activity.findViewById(R.id.multi_image_search).performClick();
        // A keyword with no match shows a toast and leaves the list empty.
        assertTrue(await(() -> "No masajid found matching search criteria.".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(titles(activity).isEmpty());
        box.setText("  ");
        activity.findViewById(R.id.multi_image_search).performClick();
        // Text made only of spaces counts as empty and falls back to the nearby search, which
        // restores all four results.
        assertTrue(await(() -> titles(activity).size() == 4));
        String url = new URLS(activity, "test").getListKeywordUrl("Round Rock", "30");
        // The keyword URL percent-encodes the space, so "Round Rock" becomes Round%20Rock, and
        // appends the distance as dist.
        assertTrue(url, url.contains("searchKey=Round%20Rock&dist=30"));
    }

    @Test
    public void searchingAgainEmptiesTheListBeforeItsNextLayout() {
        MasajidList activity = search(30.2672, -97.7431);
        ListView list = activity.findViewById(R.id.listV);
        ((AutoCompleteTextView) activity.findViewById(R.id.atv_places)).setText("Ibrahim");
        activity.findViewById(R.id.multi_image_search).performClick();
        // A layout run between the click and the response must not break the list; it still ends
        // with only the match.
        list.layout(0, 0, 480, 800);
        assertTrue(await(() -> titles(activity).equals(List.of("Masjid Ibrahim"))));
    }

    @Test
    public void aRadiusWithNoMasajidClearsTheMapAndAFailedSearchSaysSo() {
        MasajidList activity = search(30.2672, -97.7431);
        GoogleMap map = map(activity, R.id.masajid_list_map);
        assertEquals(4, map.getMarkers().size());
        ((AutoCompleteTextView) activity.findViewById(R.id.atv_places)).setText("zzzz");
        // A radius search that finds nothing shows the toast and also clears every map marker.
        activity.findViewById(R.id.toggleButton10).performClick();
        assertTrue(await(() -> "No masajid found matching search criteria.".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(map.getMarkers().isEmpty());
        // With the server unreachable, the next radius search shows a load-failure toast instead.
        serverUnreachable();
        activity.findViewById(R.id.toggleButton20).performClick();
        assertTrue(await(() -> "Could not load the masajid list.".equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void storedKeywordIsSearchedOnTheLocationGrant() {
        MasajidList activity = search(30.2672, -97.7431);
        // A search key stored in preferences is used when the location grant arrives, so the grant
        // shows only the Northgate match.
        prefs().edit().putString("com.alledor.masjidisearch_key", "Northgate").commit();
        activity.onPermissionGranted(new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION});
        assertTrue(await(() -> titles(activity).equals(List.of("Northgate Islamic Center"))));
    }

    @Test
    public void radiusButtonsStoreTheDistanceAndSearchAgain() {
        MasajidList activity = search(30.2672, -97.7431);
        // Each radius button stores its distance as a string under distance_key and searches
        // again: 10 gives three results, 50 gives all four.
        activity.findViewById(R.id.toggleButton10).performClick();
        assertEquals("10", prefs().getString("com.alledor.masjididistance_key", ""));
        assertTrue(await(() -> titles(activity).size() == 3));
        activity.findViewById(R.id.toggleButton50).performClick();
        assertTrue(await(() -> titles(activity).size() == 4));
    }

    @Test
    public void placeSuggestionsComeFromThePlacesServiceAndSearchByTheChoice() {
        MasajidList activity = search(30.2672, -97.7431);
        AutoCompleteTextView box = activity.findViewById(R.id.atv_places);
        ((android.widget.Filterable) box.getAdapter()).getFilter().filter("Round");
        assertTrue(await(() -> box.getAdapter().getCount() > 1));
        assertEquals("Round Rock, TX, USA", box.getAdapter().getItem(0));
        ListView suggestions = new ListView(activity);
        suggestions.setAdapter(box.getAdapter());
        assertEquals(List.of("Round Rock, TX, USA"), texts(box.getAdapter().getView(0, null, suggestions)));
        // The last row is a footer that has no autocompleteText view and does not show the text
        // "footer".
        android.view.View footer = box.getAdapter().getView(box.getAdapter().getCount() - 1, null, suggestions);
        assertNull(footer.findViewById(R.id.autocompleteText));
        assertFalse(texts(footer).contains("footer"));
        box.setText("Round Rock, TX, USA");
        // Choosing the first suggestion searches by that place, which returns Masjid Ibrahim
        // alone.
        box.getOnItemClickListener().onItemClick(suggestions, null, 0, 0);
        assertTrue(await(() -> titles(activity).equals(List.of("Masjid Ibrahim"))));
    }

    @Test
    public void tappingAResultSavesAndSubscribesIt() {
        MasajidList activity = search(30.2672, -97.7431);
        ListView list = activity.findViewById(R.id.listV);
        // Tapping the first result saves 101 as home and closes the screen; the subscription is
        // stored asynchronously.
        list.performItemClick(null, 0, 0);
        MasjidPreferencesManager manager = new MasjidPreferencesManager(RuntimeEnvironment.getApplication());
        assertEquals("101", manager.getMasjid(0));
        assertTrue(activity.isFinishing());
        assertTrue(await(() -> !prefs().getString("com.alledor.masjidisubscriber_id", "").isEmpty()));
        MasajidList again = search(30.2672, -97.7431);
        ((ListView) again.findViewById(R.id.listV)).performItemClick(null, 0, 0);
        assertEquals("com.alledor.masjidiempty", manager.getMasjid(1));
    }

    @Test
    public void unsupportedMasjidIsRequestedAndAFullListRefused() {
        MasajidList activity = search(30.2672, -97.7431);
        ((ListView) activity.findViewById(R.id.listV)).performItemClick(null, 1, 1);
        assertTrue(await(() -> server.requestedMasjids.contains("104")));
        assertTrue(await(() -> "Selected masjid not supported. Iqamah Times request made.".equals(ShadowToast.getTextOfLatestToast())));
        MasjidPreferencesManager manager = new MasjidPreferencesManager(RuntimeEnvironment.getApplication());
        // Stores ids 90 to 94 at positions 0 to 4, reaching the limit of five that the toast below
        // states.
        for (int i = 0; i < 5; i++) manager.addMasjid("9" + i, i);
        MasajidList again = search(30.2672, -97.7431);
        ((ListView) again.findViewById(R.id.listV)).performItemClick(null, 0, 0);
        // With five saved, the tap is refused: the screen stays open and explains the limit.
        assertFalse(again.isFinishing());
        assertEquals("Upto 5 favorite masajid allowed. Masajid can be edited using manage settings.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void floatingButtonOpensCreateMasjid() {
        MasajidList activity = search(30.2672, -97.7431);
        activity.findViewById(R.id.fab_add).performClick();
        // The floating button starts CreateMasjidActivity.
        assertEquals(CreateMasjidActivity.class.getName(), next(activity).getComponent().getClassName());
    }
}
