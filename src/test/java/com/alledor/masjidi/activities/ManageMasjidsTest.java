/*
 * Drives the masjid management screen, the home-masjid chooser and the main screen through
 * Robolectric, checking list order, removal, the alert switches and which screen each button
 * opens. Each test first stores masjids with save, which writes ids and titles through
 * MasjidPreferencesManager, then builds an activity that reads them back. rows forces a layout so
 * the ListView creates its child rows before they are read or clicked.
 */
package com.alledor.masjidi.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.alledor.masjidi.AppTest;
import com.alledor.masjidi.MasjidPreferencesManager;
import com.alledor.masjidi.R;
import com.rey.material.widget.CheckBox;
import com.rey.material.widget.Switch;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

public class ManageMasjidsTest extends AppTest {

    /**
     * Stores each id at a position that follows argument order, and picks its title by id, so ids
     * must lie in 101..103. For example, id 102 maps to titles[102 - 101], "Northgate Islamic
     * Center". An id like 104 throws ArrayIndexOutOfBoundsException, and a non-numeric id throws
     * NumberFormatException.
     */
    private MasjidPreferencesManager save(String... ids) {
        MasjidPreferencesManager manager = new MasjidPreferencesManager(RuntimeEnvironment.getApplication());
        String[] titles = {"Masjid Al-Noor", "Northgate Islamic Center", "Masjid Ibrahim"};
        for (int i = 0; i < ids.length; i++) {
            manager.addMasjid(ids[i], i);
            manager.addTitle(ids[i], titles[Integer.parseInt(ids[i]) - 101]);
        }
        return manager;
    }

    /**
     * A ListView creates child views only during layout, so the measure and the 480 by 800 layout
     * are needed before getChildAt or row texts work. Empty strings are dropped so that only
     * visible labels are compared.
     */
    private static List<String> rows(ListView list) {
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        List<String> out = texts(list);
        out.removeIf(String::isEmpty);
        return out;
    }

    @Test
    public void managerListsHomeFirstAndRemovesMarkedMasjids() {
        MasjidPreferencesManager manager = save("101", "102", "103");
        MasajidManager screen = Robolectric.buildActivity(MasajidManager.class).setup().get();
        assertEquals("Masjid Al-Noor", ((TextView) screen.findViewById(R.id.textView_home)).getText().toString());
        ListView list = screen.findViewById(R.id.list_mas_mgr);
        assertEquals(List.of("Masjid Al-Noor", "Northgate Islamic Center", "Masjid Ibrahim"), rows(list));
        ((CheckBox) list.getChildAt(1).findViewById(R.id.toggleButton_delete)).setChecked(true);
        Button add = screen.findViewById(R.id.button_mas_add);
        assertEquals("Remove", add.getText().toString());
        // In Remove mode the click deletes the marked masjid from storage and from the list, and
        // the label goes back to Add.
        add.performClick();
        assertFalse(manager.exists("102"));
        assertEquals(List.of("Masjid Al-Noor", "Masjid Ibrahim"), rows(list));
        assertEquals("Add", add.getText().toString());
        // In Add mode the same button starts the search screen, MasajidList.
        add.performClick();
        assertEquals(MasajidList.class.getName(), next(screen).getComponent().getClassName());
        // button_mas_mgr opens the home chooser, MyMasajidList.
        screen.findViewById(R.id.button_mas_mgr).performClick();
        assertEquals(MyMasajidList.class.getName(), next(screen).getComponent().getClassName());
    }

    @Test
    public void switchesSaveTheirFlagsAndOpenAlertsOrReRegister() {
        save("101", "102");
        MasajidManager screen = Robolectric.buildActivity(MasajidManager.class).setup().get();
        Switch changes = screen.findViewById(R.id.toggleButton_changes);
        // The switch is put in a known state before the click, so the result does not depend on
        // what the screen loaded from storage.
        changes.setChecked(false);
        changes.performClick();
        assertFalse(prefs().getBoolean("com.alledor.masjidichanges_iqamah_alert", true));
        // The subscriber id is written asynchronously, which is why this check waits with await.
        assertTrue(await(() -> !prefs().getString("com.alledor.masjidisubscriber_id", "").isEmpty()));
        Switch alerts = screen.findViewById(R.id.toggleButton_alerts);
        alerts.setChecked(true);
        // Turning on iqamah alerts stores the flag, starts AlertTimes and finishes the manager
        // screen.
        alerts.performClick();
        assertTrue(prefs().getBoolean("com.alledor.masjidiconfig_iqamah_alerts", false));
        assertEquals(AlertTimes.class.getName(), next(screen).getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void choosingAHomeMasjidPutsItFirstOnTheMainScreen() {
        MasjidPreferencesManager manager = save("101", "102", "103");
        MyMasajidList chooser = Robolectric.buildActivity(MyMasajidList.class).setup().get();
        ListView list = chooser.findViewById(R.id.list_home_mgr);
        assertEquals(List.of("Masjid Al-Noor", "Northgate Islamic Center", "Masjid Ibrahim"), rows(list));
        // Clicking the third row makes 103 the home masjid: it moves to position 0 and the former
        // home 101 takes position 2, so the two exchange places.
        shadowClick(list, 2);
        assertEquals("103", manager.getMasjid(0));
        assertEquals("101", manager.getMasjid(2));
        assertTrue(chooser.isFinishing());
        ViewPagerFragmentActivity main = Robolectric.buildActivity(ViewPagerFragmentActivity.class).setup().get();
        // A fresh main screen fills its first fragment asynchronously, so the check waits until
        // the new home masjid's name appears there.
        assertTrue(await(() -> texts(main.getSupportFragmentManager().getFragments().get(0).getView()).contains("Masjid Ibrahim")));
    }

    /**
     * Clicks a row by position through Robolectric's ListView shadow.
     */
    private static void shadowClick(ListView list, int position) {
        org.robolectric.Shadows.shadowOf(list).performItemClick(position);
    }

    @Test
    public void removingEveryMasjidLeavesTheMainScreenToOpenSearch() {
        save("101");
        MasajidManager screen = Robolectric.buildActivity(MasajidManager.class).setup().get();
        ListView list = screen.findViewById(R.id.list_mas_mgr);
        // Called only so the row views exist; its result is not needed.
        rows(list);
        ((CheckBox) list.getChildAt(0).findViewById(R.id.toggleButton_delete)).setChecked(true);
        screen.findViewById(R.id.button_mas_add).performClick();
        // With the only saved masjid removed, a newly built main screen starts MasajidList
        // straight away.
        ViewPagerFragmentActivity main = Robolectric.buildActivity(ViewPagerFragmentActivity.class).setup().get();
        assertEquals(MasajidList.class.getName(), next(main).getComponent().getClassName());
    }
}
