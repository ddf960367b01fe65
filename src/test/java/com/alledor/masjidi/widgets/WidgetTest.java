/*
 * Tests the home-screen widgets for jamaah and salah times together with their configuration
 * screens, colour picker and background jobs. Widgets are created through Robolectric's
 * AppWidgetManager shadow and configured by launching the config activity with the widget id. They
 * are filled by jobs that runJobs starts by hand from the JobScheduler's pending list. Preferences
 * keyed by widget id, such as wMasjidID, wColorID and use_custom, link each widget to its masjid
 * and colour.
 */
package com.alledor.masjidi.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.PersistableBundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;

import com.alledor.masjidi.AppTest;
import com.alledor.masjidi.R;
import com.alledor.masjidi.activities.ViewPagerFragmentActivity;
import com.alledor.masjidi.utils.FetchLatestTimesUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Constructor;

public class WidgetTest extends AppTest {

    private static AppWidgetManager widgets() {
        return AppWidgetManager.getInstance(app());
    }

    /** Runs the pending jobs as the system's job scheduler would. */
    private static void runJobs() throws Exception {
        // Each pending job's service is built by class name and started with the job's extras. The
        // job is then cancelled so a later call does not run it again. The return value of
        // onStartJob is ignored, and nothing here waits for work the service continues after
        // returning.
        JobScheduler scheduler = (JobScheduler) app().getSystemService(Context.JOB_SCHEDULER_SERVICE);
        for (JobInfo job : scheduler.getAllPendingJobs()) {
            JobService service = (JobService) Robolectric.buildService((Class) Class.forName(job.getService().getClassName())).create().get();
            service.onStartJob(parameters(job.getExtras()));
            scheduler.cancel(job.getId());
        }
    }

    private static JobParameters parameters(PersistableBundle extras) throws Exception {
        // The first public constructor is invoked reflectively, whatever its signature, with 0 for
        // ints, false for booleans, the extras for any PersistableBundle and null for everything
        // else.
        Constructor<?> c = JobParameters.class.getConstructors()[0];
        Object[] args = new Object[c.getParameterCount()];
        for (int i = 0; i < args.length; i++) {
            Class<?> t = c.getParameterTypes()[i];
            args[i] = t == int.class ? 0 : t == boolean.class ? false : t == PersistableBundle.class ? extras : null;
        }
        JobParameters parameters = (JobParameters) c.newInstance(args);
        // The extras field is also set directly, so getExtras returns them whichever parameter the
        // constructor used.
        org.robolectric.util.ReflectionHelpers.setField(parameters, "extras", extras);
        return parameters;
    }

    private static <T extends android.app.Activity> T configure(Class<T> screen, int widgetId) {
        // Starts the config screen with the widget id in EXTRA_APPWIDGET_ID, which is how a widget
        // host passes the id to it.
        Intent intent = new Intent(app(), screen).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    @Test
    public void configureScreenBeforeAnyUpdateShowsTheChosenMasjid() {
        saved("101", 0);
        saved("102", 1);
        int id = shadowOf(widgets()).createWidget(FiveTimesJamaahWidget.class, R.layout.layout_widget);
        // The widget class's static prefs field is reset to null so the screen starts as if no
        // update had run yet.
        FiveTimesJamaahWidget.prefs = null;
        ConfigureWidget screen = configure(ConfigureWidget.class, id);
        // Confirming before a masjid is chosen only shows a toast.
        screen.findViewById(R.id.button_wAdd).performClick();
        assertEquals("Please select a home masjid.", ShadowToast.getTextOfLatestToast());
        // Picking the second row stores 102 under wMasjidID plus the widget id and redraws the
        // widget at once with that masjid's name and a time.
        shadowOf((ListView) screen.findViewById(R.id.list_home_mgr)).performItemClick(1);
        assertEquals("102", prefs().getString("wMasjidID" + id, ""));
        assertTrue(texts(shadowOf(widgets()).getViewFor(id)).containsAll(java.util.List.of("Northgate Islamic Center", "06:20 am")));
        // With a masjid chosen, confirming closes the screen.
        screen.findViewById(R.id.button_wAdd).performClick();
        assertTrue(screen.isFinishing());
    }

    /** Picks red, green and blue in the screen's colour dialog and confirms. */
    private static void pickColour(android.app.Activity screen, int red, int green, int blue) {
        // The dialog's custom view holds a group whose children 2, 3 and 4 are the red, green and
        // blue sliders. settle lets the widget redraw after the positive button is pressed.
        screen.findViewById(R.id.button_wColor).performClick();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        ViewGroup sliders = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.custom)).getChildAt(0);
        ((SeekBar) sliders.getChildAt(2)).setProgress(red);
        ((SeekBar) sliders.getChildAt(3)).setProgress(green);
        ((SeekBar) sliders.getChildAt(4)).setProgress(blue);
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
    }

    private static int background(int id) {
        // Reads the colour of the widg view's background, which must be a ColorDrawable or the
        // cast throws.
        return ((ColorDrawable) shadowOf(widgets()).getViewFor(id).findViewById(R.id.widg).getBackground()).getColor();
    }

    @Test
    public void colourPickerStoresTheWidgetsColour() throws Exception {
        saved("101", 0);
        int id = shadowOf(widgets()).createWidget(FiveTimesJamaahWidget.class, R.layout.layout_widget);
        ConfigureWidget screen = configure(ConfigureWidget.class, id);
        // Picking 200, 10, 30 stores the opaque colour argb(255, 200, 10, 30) and sets use_custom.
        // The colour shows once a masjid is chosen, and a later pick repaints the widget directly.
        pickColour(screen, 200, 10, 30);
        assertEquals(Color.argb(255, 200, 10, 30), prefs().getInt("wColorID" + id, 0));
        assertTrue(prefs().getBoolean("use_custom" + id, false));
        shadowOf((ListView) screen.findViewById(R.id.list_home_mgr)).performItemClick(0);
        assertEquals(Color.argb(255, 200, 10, 30), background(id));
        pickColour(screen, 20, 120, 40);
        assertEquals(Color.argb(255, 20, 120, 40), background(id));
    }

    @Test
    public void salahWidgetTakesAColourChosenAfterItsMasjid() throws Exception {
        saved("101", 0);
        int id = shadowOf(widgets()).createWidget(FiveTimesSalahWidget.class, R.layout.layout_widget_both);
        ConfigureWidgetS screen = configure(ConfigureWidgetS.class, id);
        // Here the masjid is chosen first and the colour second, and that order must still repaint
        // the widget.
        shadowOf((ListView) screen.findViewById(R.id.list_home_mgr)).performItemClick(0);
        pickColour(screen, 20, 120, 40);
        assertEquals(Color.argb(255, 20, 120, 40), background(id));
    }

    @Test
    public void bothWidgetsFillFromTheirJobsAndOpenTheMainScreen() throws Exception {
        saved("101", 0);
        int jamaah = shadowOf(widgets()).createWidget(FiveTimesJamaahWidget.class, R.layout.layout_widget);
        int salah = shadowOf(widgets()).createWidget(FiveTimesSalahWidget.class, R.layout.layout_widget_both);
        // The masjid ids go straight into preferences; runJobs then runs whatever each onUpdate
        // left pending before the views are read.
        prefs().edit().putString("wMasjidID" + jamaah, "101").putString("wMasjidID" + salah, "101").commit();
        new FiveTimesJamaahWidget().onUpdate(app(), widgets(), new int[]{jamaah});
        runJobs();
        new FiveTimesSalahWidget().onUpdate(app(), widgets(), new int[]{salah});
        runJobs();
        // Each widget's view must show the masjid name and two of its times.
        assertTrue(texts(shadowOf(widgets()).getViewFor(jamaah)).containsAll(java.util.List.of("Masjid Al-Noor", "06:30 am", "07:20 am")));
        assertTrue(texts(shadowOf(widgets()).getViewFor(salah)).containsAll(java.util.List.of("Masjid Al-Noor", "06:05 am", "06:30 am")));
        // Clicking the widget's root view starts the main screen.
        shadowOf(widgets()).getViewFor(jamaah).findViewById(R.id.widg).performClick();
        assertEquals(ViewPagerFragmentActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void widgetsShowTheNewTimesAfterTheDailySync() throws Exception {
        saved("103", 0);
        int jamaah = shadowOf(widgets()).createWidget(FiveTimesJamaahWidget.class, R.layout.layout_widget);
        int salah = shadowOf(widgets()).createWidget(FiveTimesSalahWidget.class, R.layout.layout_widget_both);
        prefs().edit().putString("wMasjidID" + jamaah, "103").putString("wMasjidID" + salah, "103").commit();
        // Changing isha_iqama_time on the server, then running the daily fetch, settling and
        // running the jobs it leaves, must put 08:05 pm into both widgets.
        server.masjid("103").addProperty("isha_iqama_time", "08:05 pm");
        FetchLatestTimesUtils.FetchLatestTimes(app());
        settle();
        runJobs();
        assertTrue(texts(shadowOf(widgets()).getViewFor(jamaah)).contains("08:05 pm"));
        assertTrue(texts(shadowOf(widgets()).getViewFor(salah)).contains("08:05 pm"));
    }
}
