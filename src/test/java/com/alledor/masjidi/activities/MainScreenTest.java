/*
 * Tests for the main screen: a pager of saved masjids with a dot indicator, drawer rows and footer
 * links, a FAB menu of actions, clicks on a masjid page, the review dialog, and a pushed times
 * change. start saves the given ids in order and waits until a page shows "Fajr" and the first
 * masjid's JSON is cached under "Masjid"+id. Most checks read the next intent the activity
 * started, and a null intent means nothing was started.
 */
package com.alledor.masjidi.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import com.alledor.masjidi.AppTest;
import com.alledor.masjidi.MasjidPreferencesManager;
import com.alledor.masjidi.R;
import com.mikepenz.aboutlibraries.ui.LibsActivity;
import com.viewpagerindicator.CirclePageIndicator;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class MainScreenTest extends AppTest {

    /**
     * The index i becomes the saved position, so the first id is page 0. The wait's result is not
     * asserted.
     */
    private ViewPagerFragmentActivity start(String... ids) {
        MasjidPreferencesManager manager = new MasjidPreferencesManager(RuntimeEnvironment.getApplication());
        for (int i = 0; i < ids.length; i++) {
            manager.addMasjid(ids[i], i);
        }
        // In the legacy test start runs with no ids, and it relies on the migrated key filling
        // slot 0 before getMasjid(0) is read in the wait.
        ViewPagerFragmentActivity activity = Robolectric.buildActivity(ViewPagerFragmentActivity.class).setup().get();
        await(() -> texts(activity.findViewById(R.id.viewpager)).contains("Fajr")
                && !prefs().getString("Masjid" + manager.getMasjid(0), "").isEmpty());
        return activity;
    }

    @Test
    public void launcherShowsSavedMasjidsWithTheirTimes() {
        ViewPagerFragmentActivity activity = start("101", "102");
        ViewPager pager = activity.findViewById(R.id.viewpager);
        // The adapter count and the indicator's dot count both equal the two saved masjids.
        assertEquals(2, pager.getAdapter().getCount());
        assertTrue(texts(pager).containsAll(java.util.Arrays.asList("06:30 am", "Northgate Islamic Center")));
        assertEquals(2, ((CirclePageIndicator) activity.findViewById(R.id.indicator)).getDotCount());
        // The cached preference holds the fetched JSON, including its note text.
        assertTrue(prefs().getString("Masjid101", "").contains("Winter schedule"));
        pager.setCurrentItem(1);
        // Paging to 1 changes the focused masjid to "102" and moves the indicator to dot 1.
        assertEquals("102", activity.focussedMasjid);
        assertEquals(1, ((CirclePageIndicator) activity.findViewById(R.id.indicator)).getCurrentDot());
    }

    @Test
    public void withNoMasjidSavedTheSearchScreenOpens() {
        ViewPagerFragmentActivity activity = Robolectric.buildActivity(ViewPagerFragmentActivity.class).setup().get();
        // With nothing saved, the screen starts the masjid search list.
        assertEquals(MasajidList.class.getName(), next(activity).getComponent().getClassName());
    }

    @Test
    public void legacyHomeKeyMovesIntoTheManager() {
        // The old single-id key is moved into the manager's slot 0 when the screen starts.
        prefs().edit().putString("com.alledor.masjidimasjid_id", "103").commit();
        start();
        assertEquals("103", new MasjidPreferencesManager(RuntimeEnvironment.getApplication()).getMasjid(0));
    }

    @Test
    public void drawerRowsMoveThePagerAndFooterOpensScreens() {
        ViewPagerFragmentActivity activity = start("101", "102");
        ListView nav = activity.findViewById(R.id.navList);
        // Drawer position 2 selects pager page 1, so one list row comes before the masjid rows.
        shadowOf(nav).performItemClick(2);
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.viewpager)).getCurrentItem());
        activity.footer.findViewById(R.id.nav_compass).performClick();
        assertEquals(CompassActivity.class.getName(), next(activity).getComponent().getClassName());
        activity.footer.findViewById(R.id.nav_manage).performClick();
        assertEquals(MasajidManager.class.getName(), next(activity).getComponent().getClassName());
        activity.footer.findViewById(R.id.nav_travel_mode).performClick();
        assertEquals(TravelMapActivity.class.getName(), next(activity).getComponent().getClassName());
        activity.footer.findViewById(R.id.nav_about).performClick();
        Intent about = next(activity);
        assertEquals(LibsActivity.class.getName(), about.getComponent().getClassName());
        // The about screen is made visible so its views inflate, and the test waits for the
        // description view before reading the texts.
        LibsActivity libs = Robolectric.buildActivity(LibsActivity.class, about).setup().visible().get();
        assertTrue(await(() -> libs.findViewById(com.mikepenz.aboutlibraries.R.id.aboutDescription) != null));
        assertTrue(texts(libs.getWindow().getDecorView()).stream().anyMatch(t -> t.startsWith("Iqamah times, anywhere!")));
        libs.findViewById(com.mikepenz.aboutlibraries.R.id.aboutIcon).performClick();
        // The icon click starts a chooser, and the email intent sits inside it as EXTRA_INTENT.
        Intent mail = next(libs).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("support@prayer-times.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }

    /**
     * The FAB menu is opened again on every call, then the first row whose texts contain the title
     * has its mini FAB clicked. An unknown title throws AssertionError instead of passing
     * silently.
     */
    private void miniFab(ViewPagerFragmentActivity activity, String title) {
        activity.findViewById(com.github.ag.floatingactionmenu.R$id.mega_fab).performClick();
        View menu = activity.findViewById(R.id.fab_l);
        for (View row : rows(menu)) {
            if (texts(row).contains(title)) {
                row.findViewById(com.github.ag.floatingactionmenu.R$id.mini_fab).performClick();
                return;
            }
        }
        throw new AssertionError("no option " + title);
    }

    /**
     * Collects only direct children, and the menu is assumed to be a ViewGroup.
     */
    private static java.util.List<View> rows(View menu) {
        java.util.List<View> out = new java.util.ArrayList<>();
        for (int i = 0; i < ((android.view.ViewGroup) menu).getChildCount(); i++) {
            out.add(((android.view.ViewGroup) menu).getChildAt(i));
        }
        return out;
    }

    @Test
    public void fabMenuAddsSharesAndOpensMasjidLinks() {
        ViewPagerFragmentActivity activity = start("101", "102");
        miniFab(activity, "Add masjid");
        assertEquals(MasajidList.class.getName(), next(activity).getComponent().getClassName());
        // On page 0 masjid 101 has both a live URL and a donate URL. Masjid 102 has no donate URL,
        // so after paging to 1 the toast shows instead.
        miniFab(activity, "Audio broadcast");
        assertEquals("http://alnoor.example/live", next(activity).getDataString());
        miniFab(activity, "Donate");
        assertEquals("http://alnoor.example/donate", next(activity).getDataString());
        ((ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(1);
        miniFab(activity, "Donate");
        assertEquals("Please contact your admin to add the Donation URL to Masjidi", ShadowToast.getTextOfLatestToast());
        miniFab(activity, "Tell friends");
        Intent share = next(activity).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("http://www.prayer-times.example/home.php", share.getStringExtra(Intent.EXTRA_TEXT));
        // Sharing the screenshot needs the write permission and offers the image as a content URI
        // through the app's file provider.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        miniFab(activity, "Share iqamah times");
        Intent image = next(activity).getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(image.getParcelableExtra(Intent.EXTRA_STREAM).toString()
                .startsWith("content://com.alledor.masjidi.GenericFileProvider/"));
        // With page 1's cached JSON removed, neither Donate nor Audio broadcast starts an
        // activity, so the final check finds no intent.
        prefs().edit().remove("Masjid102").commit();
        miniFab(activity, "Donate");
        miniFab(activity, "Audio broadcast");
        assertNull(next(activity));
    }

    @Test
    public void aScreenshotThatCannotBeWrittenIsNotShared() throws Exception {
        ViewPagerFragmentActivity activity = start("101");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A plain file named Screenshots sits where the screenshot folder would go, so the save
        // fails, a toast shows and nothing is shared.
        new java.io.File(android.os.Environment.getExternalStorageDirectory(), "Screenshots").createNewFile();
        miniFab(activity, "Share iqamah times");
        assertNull(next(activity));
        assertEquals("Could not save the screenshot", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aTimesChangeKeepsTheShownPage() {
        ViewPagerFragmentActivity activity = start("101", "102");
        ((ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(1);
        ((com.alledor.masjidi.MyApplication) activity.getApplication()).getBusInstance().post(new com.alledor.masjidi.events.TimesChanged(403));
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.viewpager)).getCurrentItem());
    }

    @Test
    public void aChangeWithAShortOrMissingTimeStillShows() {
        // The server's next change is altered before start: its hour has one digit and
        // jumma2_iqama is gone. The popup must still show the time as given.
        com.google.gson.JsonObject change = server.masjid("101").getAsJsonObject("next_iqamah_change");
        change.remove("jumma2_iqama");
        change.addProperty("fajr_iqama_time", "6:45 am");
        ViewPagerFragmentActivity activity = start("101");
        View page = activity.getSupportFragmentManager().getFragments().get(0).getView();
        page.findViewById(R.id.fajr_iqama).performClick();
        android.widget.PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(texts(popup.getContentView()).contains("6:45 am"));
    }

    @Test
    public void reviewAndUpdateDialogsOpenTheStore() {
        // With numRun preset to 13 the review dialog shows on start. Its OK button opens the store
        // page and sets "nev" to "true".
        prefs().edit().putInt("numRun", 13).commit();
        ViewPagerFragmentActivity activity = start("101");
        Dialog review = ShadowDialog.getLatestDialog();
        assertTrue(texts(review.getWindow().getDecorView()).contains("Leave a review"));
        review.findViewById(R.id.button_review_ok).performClick();
        assertEquals("market://details?id=com.alledor.masjidi", next(activity).getDataString());
        assertEquals("true", prefs().getString("nev", ""));
    }

    @Test
    public void masjidPageOpensMapAlertsChangesAndLivePlayer() {
        ViewPagerFragmentActivity activity = start("101", "102");
        View page = activity.getSupportFragmentManager().getFragments().get(0).getView();
        // The heading opens the map for the page's masjid and passes the id under the fragment
        // key. The iqamah display opens the alert settings.
        page.findViewById(R.id.heading).performClick();
        Intent map = next(activity);
        assertEquals(MapActivity.class.getName(), map.getComponent().getClassName());
        assertEquals("101", map.getStringExtra("com.alledor.masjidifragment_masjid_id"));
        page.findViewById(R.id.iqamahDisp).performClick();
        assertEquals(AlertTimes.class.getName(), next(activity).getComponent().getClassName());
        // Tapping the fajr time opens a popup with the next change from the server's JSON, and the
        // live player link opens as ACTION_VIEW.
        page.findViewById(R.id.fajr_iqama).performClick();
        android.widget.PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull(popup);
        assertTrue(texts(popup.getContentView()).contains("06:45 am"));
        page.findViewById(R.id.mixlrPlayer).performClick();
        assertEquals(Intent.ACTION_VIEW, next(activity).getAction());
    }
}
