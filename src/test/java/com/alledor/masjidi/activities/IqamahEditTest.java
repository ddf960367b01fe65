/*
 * Tests for editing iqamah times: opening the editor from the main screen's FAB menu, picking a
 * time in a rey TimePickerDialog, and saving. Saving goes through a confirm dialog and sign-in
 * with a device account or a stored user, and it fails when the server is down or access is
 * refused. main seeds the saved masjids and waits for the cached JSON of the last one so the
 * editor has times to show. The editor learns its masjid from the "FOCUSSED_MASJID" extra. Dialog
 * buttons are found by their visible text by walking the view tree.
 */
package com.alledor.masjidi.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.ViewPager;

import com.alledor.masjidi.AppTest;
import com.alledor.masjidi.MasjidPreferencesManager;
import com.alledor.masjidi.R;
import com.alledor.masjidi.rest.model.MasjidiUser;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

public class IqamahEditTest extends AppTest {

    /**
     * The index in the list becomes the saved position. The wait is on the last id's cached
     * "Masjid"+id JSON, and its result is not asserted. With no ids, ids[ids.length - 1] throws,
     * so at least one id is needed.
     */
    private ViewPagerFragmentActivity main(String... ids) {
        MasjidPreferencesManager manager = new MasjidPreferencesManager(RuntimeEnvironment.getApplication());
        for (int i = 0; i < ids.length; i++) manager.addMasjid(ids[i], i);
        ViewPagerFragmentActivity activity = Robolectric.buildActivity(ViewPagerFragmentActivity.class).setup().get();
        await(() -> !prefs().getString("Masjid" + ids[ids.length - 1], "").isEmpty());
        return activity;
    }

    /**
     * Returns the controller, not the activity, so a test can run lifecycle steps such as pause
     * and restart on the editor.
     */
    private static ActivityController<IqamahEditActivity> editing(String id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), IqamahEditActivity.class).putExtra("FOCUSSED_MASJID", id);
        return Robolectric.buildActivity(IqamahEditActivity.class, intent).setup();
    }

    private static IqamahEditActivity edit(String id) {
        return editing(id).get();
    }

    /** Saves the user as the app does after signing in. */
    private static void signedIn(String email, String token) {
        MasjidiUser user = new MasjidiUser();
        user.setEmail(email);
        user.setAuth_token(token);
        // Stored as the serialized user under "MasjidiUser", the same key the sign-in test later
        // reads back with Gson.
        prefs().edit().putString("MasjidiUser", user.serialize()).commit();
    }

    /** Clicks the button with that text inside a view tree. */
    private static boolean click(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isShown()) {
            return view.performClick();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (click(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    private static void answerDialog(IqamahEditActivity screen, String button) {
        // The first settle lets the dialog fragment be shown. The fragment is assumed to be the
        // first one the activity's manager holds. The second settle runs the work the chosen
        // button starts.
        settle();
        DialogFragment fragment = (DialogFragment) screen.getSupportFragmentManager().getFragments().get(0);
        assertTrue(click(fragment.getDialog().getWindow().getDecorView(), button));
        settle();
    }

    private static String text(IqamahEditActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Clicking the field opens the picker, which is then read as the latest dialog. The hour is
     * given in 24-hour form, so 18 and 50 show as "06:50 pm".
     */
    private static void pickFajr(IqamahEditActivity screen, int hour, int minute) {
        screen.findViewById(R.id.fajr_iqama).performClick();
        com.rey.material.app.TimePickerDialog picker = (com.rey.material.app.TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.hour(hour).minute(minute);
        assertTrue(click(picker.getWindow().getDecorView(), "OK"));
        settle();
    }

    @Test
    public void menuItemOpensTheEditScreenForTheFocusedMasjid() {
        ViewPagerFragmentActivity activity = main("101", "102");
        ((ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(1);
        activity.findViewById(com.github.ag.floatingactionmenu.R$id.mega_fab).performClick();
        ViewGroup menu = activity.findViewById(R.id.fab_l);
        for (int i = 0; i < menu.getChildCount(); i++) {
            // Every row whose texts include the label has its mini FAB clicked. With page 1
            // selected, the started intent must carry "102".
            if (texts(menu.getChildAt(i)).contains("Edit iqamah times")) {
                menu.getChildAt(i).findViewById(com.github.ag.floatingactionmenu.R$id.mini_fab).performClick();
            }
        }
        Intent intent = next(activity);
        assertEquals(IqamahEditActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("102", intent.getStringExtra("FOCUSSED_MASJID"));
    }

    @Test
    public void editedTimesAreSentAfterSigningInWithTheDeviceAccount() {
        // The granted permission and the added device account let the save's sign-in use that
        // account without a stored user.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.GET_ACCOUNTS);
        shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account("imam@alnoor.example", "com.google"));
        main("101");
        IqamahEditActivity screen = edit("101");
        // The editor starts from the server's current value for masjid 101.
        assertEquals("06:30 am", text(screen, R.id.fajr_iqama));
        pickFajr(screen, 6, 50);
        assertEquals("06:50 am", text(screen, R.id.fajr_iqama));
        // Going back with an unsaved change brings up the confirm dialog, and SAVE sends the
        // times.
        screen.onBackPressed();
        answerDialog(screen, "SAVE");
        assertTrue(await(() -> server.masjid("101").get("fajr_iqama_time").getAsString().equals("06:50 am")));
        // change_date must be today in yyyy-MM-dd by the local clock, and last_updated_by must be
        // the signed-in account.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), server.masjid("101").get("change_date").getAsString());
        assertEquals("imam@alnoor.example", server.masjid("101").get("last_updated_by").getAsString());
        MasjidiUser user = new Gson().fromJson(prefs().getString("MasjidiUser", ""), MasjidiUser.class);
        assertEquals("imam@alnoor.example", user.getEmail());
        // A fresh main screen fetches again and must show the saved time.
        ViewPagerFragmentActivity refreshed = Robolectric.buildActivity(ViewPagerFragmentActivity.class).setup().get();
        assertTrue(await(() -> texts(refreshed.findViewById(R.id.viewpager)).contains("06:50 am")));
    }

    @Test
    public void aPickedTimeIsStoredInTheSameFormUnderArabicAndSurvivesLeavingTheApp() {
        main("101");
        // The default locale is switched to Arabic after the main screen loads but before the
        // editor opens. The picked 18:50 must still read "06:50 pm", in the same form the app
        // stores.
        java.util.Locale.setDefault(new java.util.Locale("ar"));
        ActivityController<IqamahEditActivity> controller = editing("101");
        pickFajr(controller.get(), 18, 50);
        assertEquals("06:50 pm", text(controller.get(), R.id.fajr_iqama));
        // A full leave-and-return cycle must keep the picked time on screen.
        controller.pause().stop().restart().start().resume();
        assertEquals("06:50 pm", text(controller.get(), R.id.fajr_iqama));
    }

    @Test
    public void withTheServerDownSavingSaysItFailed() {
        main("101");
        serverUnreachable();
        IqamahEditActivity screen = edit("101");
        pickFajr(screen, 7, 0);
        shadowOf(screen).clickMenuItem(R.id.iqamah_save);
        // With no stored user the save fails at sign-in. String.valueOf turns a missing toast into
        // "null", so the wait keeps going until the expected text appears.
        assertTrue(await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Sign in failed, times not saved")));
        // Once a user is stored, the save goes straight to the request, which fails with the
        // server down and shows the error prefix instead.
        signedIn("imam@alnoor.example", "token");
        IqamahEditActivity again = edit("101");
        pickFajr(again, 7, 0);
        shadowOf(again).clickMenuItem(R.id.iqamah_save);
        assertTrue(await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Error, Message:")));
    }

    @Test
    public void clearingATimeEmptiesIt() {
        main("101");
        IqamahEditActivity screen = edit("101");
        // Clearing asks for confirmation first, and only OK empties the field.
        screen.findViewById(R.id.fajr_clear).performClick();
        answerDialog(screen, "OK");
        assertEquals("", text(screen, R.id.fajr_iqama));
    }

    @Test
    public void aUserWithoutAccessIsRefused() {
        main("101");
        // The server refuses this token, so after the refusal toast its stored fajr time must
        // still be the original "06:30 am".
        signedIn("someone@example.com", "not-signed-in");
        IqamahEditActivity screen = edit("101");
        pickFajr(screen, 7, 0);
        shadowOf(screen).clickMenuItem(R.id.iqamah_save);
        assertTrue(await(() -> "You dont have access to update Iqamah Times for this Masjid".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals("06:30 am", server.masjid("101").get("fajr_iqama_time").getAsString());
    }
}
