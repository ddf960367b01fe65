/*
 * Robolectric tests that drive the app's background sync and push paths end to end: the daily
 * alarm receiver queues a JobScheduler job, the job fetches each saved masjid and stores its times
 * in shared preferences, and it books the next alarms. Subscriber registration stores an id that
 * built URLs then carry, and Firebase message and token services either notify or register again.
 * Each test seeds saved masjids, acts through the real receiver or service, then reads
 * preferences, pending alarms, notifications or the server's JSON.
 */
package com.alledor.masjidi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;

import com.alledor.masjidi.jobs.FetchLatestTimesJobService;
import com.alledor.masjidi.receivers.FetchLatestTimes;
import com.alledor.masjidi.receivers.MyScheduler;
import com.alledor.masjidi.utils.URLS;
import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

public class SyncTest extends AppTest {

    /**
     * The key joins the package name, the id and the field, so id "103" reads
     * "com.alledor.masjidi103FajrIqama". An id that was never stored gives "".
     */
    private static String storedFajrIqamah(String id) {
        return prefs().getString("com.alledor.masjidi" + id + "FajrIqama", "");
    }

    /** The 03:00 alarm fires: the receiver schedules the job, and the system runs it. */
    private static void dailySync() {
        // The receiver is called directly with an explicit intent, the same delivery an alarm
        // would make, so the test does not wait for a real trigger time.
        new FetchLatestTimes().onReceive(app(), new Intent(app(), FetchLatestTimes.class));
        List<JobInfo> jobs = ((JobScheduler) app().getSystemService(Context.JOB_SCHEDULER_SERVICE)).getAllPendingJobs();
        // Only the first pending job is checked, so an empty job list fails here with an index
        // error before the job runs.
        assertEquals(FetchLatestTimesJobService.class.getName(), jobs.get(0).getService().getClassName());
        // The service is built outside the scheduler, so onStartJob is called by hand with null
        // parameters. Its true result means the work goes on in the background, and the wait ends
        // only once the shadow records that the job has finished.
        FetchLatestTimesJobService job = Robolectric.buildService(FetchLatestTimesJobService.class).create().get();
        assertTrue(job.onStartJob(null));
        assertTrue(await(() -> shadowOf(job).getIsJobFinished()));
    }

    @Test
    public void dailySyncStoresTheNewTimesAndSchedulesTheNextRuns() {
        new MasjidPreferencesManager(app()).addMasjid("103", 0);
        // The new time is put on the server before the sync, so the stored value can only have
        // come from the fetch.
        server.masjid("103").addProperty("fajr_iqama_time", "06:50 am");
        dailySync();
        assertEquals("06:50 am", storedFajrIqamah("103"));
        assertFalse(alarmsFor(FetchLatestTimes.class).isEmpty());
        assertFalse(alarmsFor(MyScheduler.class).isEmpty());
    }

    @Test
    public void dailySyncStillSchedulesItsNextRunWhenTheServerIsUnreachable() {
        saved("103", 0);
        // The value is captured before the server goes down. The later check requires the same
        // 8-character "hh:mm am" shape (for example "06:30 am"), which shows a failed fetch
        // neither blanks nor overwrites it.
        String fajr = storedFajrIqamah("103");
        serverUnreachable();
        dailySync();
        assertFalse(alarmsFor(FetchLatestTimes.class).isEmpty());
        assertFalse(alarmsFor(MyScheduler.class).isEmpty());
        assertTrue(fajr.length() == 8 && fajr.equals(storedFajrIqamah("103")));
    }

    @Test
    public void mainScreenAfterThreeBooksTomorrowsSync() {
        localHour(3);
        saved("101", 0);
        Robolectric.buildActivity(com.alledor.masjidi.activities.ViewPagerFragmentActivity.class).setup();
        settle();
        // The Calendar uses the default time zone, so HOUR_OF_DAY is the local hour. The trigger
        // must be later than now and still at hour 3, which means the next 03:00 slot rather than
        // one already reached.
        java.util.Calendar at = java.util.Calendar.getInstance();
        at.setTimeInMillis(alarmsFor(FetchLatestTimes.class).get(0).triggerAtTime);
        assertTrue(at.getTimeInMillis() > System.currentTimeMillis());
        assertEquals(3, at.get(java.util.Calendar.HOUR_OF_DAY));
    }

    @Test
    public void registrationKeepsTheSubscriberIdThatLaterUrlsCarry() {
        new MasjidPreferencesManager(app()).addMasjid("101", 0);
        com.alledor.masjidi.rest.RegisterSubscriberHelper.sendRegisterSubscriberRequestServer(app());
        // Registration runs in the background, so the test waits until the subscriber id key is
        // filled before it builds a URL.
        assertTrue(await(() -> !prefs().getString("com.alledor.masjidisubscriber_id", "").isEmpty()));
        String id = prefs().getString("com.alledor.masjidisubscriber_id", "");
        assertTrue(new URLS(app(), "test").getMasjidURL("101").contains("&subscriber_id=" + id));
    }

    /**
     * The messaging action routes the intent to the service's message handling, and startCommand
     * delivers it. The raw Class cast lets this one helper start both Firebase service classes.
     */
    private static void push(Class<?> service, Intent intent) {
        Robolectric.buildService((Class) service, intent.setAction("com.google.firebase.MESSAGING_EVENT")).create().startCommand(0, 1);
    }

    @Test
    public void pushMessageNotifiesWhenChangeAlertsAreOnAndRefetches() {
        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        push(MyFirebaseMessagingService.class, new Intent().putExtra("title", "Masjid Al-Noor").putExtra("body", "Fajr iqamah moves to 06:45 am"));
        assertEquals("Fajr iqamah moves to 06:45 am", shadowOf(nm.getActiveNotifications()[0].getNotification()).getContentText().toString());
        assertFalse(alarmsFor(FetchLatestTimes.class).isEmpty());
        // Clearing the notifications first means the later count sees only what the second push
        // produces. The committed false alert setting must then stop any new notification.
        nm.cancelAll();
        prefs().edit().putBoolean("com.alledor.masjidichanges_iqamah_alert", false).commit();
        push(MyFirebaseMessagingService.class, new Intent().putExtra("title", "Masjid Al-Noor").putExtra("body", "Isha moves"));
        assertEquals(0, nm.getActiveNotifications().length);
    }

    @Test
    public void newTokenSendsTheRegistrationAgain() {
        new MasjidPreferencesManager(app()).addMasjid("102", 0);
        // The current instance token goes in as the extra. The test passes only once the
        // registration it triggers has stored a subscriber id.
        push(MyFirebaseInstanceIDService.class, new Intent().putExtra("token", FirebaseInstanceId.getInstance().getToken()));
        assertTrue(await(() -> !prefs().getString("com.alledor.masjidisubscriber_id", "").isEmpty()));
    }
}
