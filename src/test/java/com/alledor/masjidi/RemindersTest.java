/*
 * Drives the reminder chain against times saved from the stub server. MyScheduler picks the next
 * prayer and sets one alarm for MyAlarmReceiver at that prayer's time plus its saved offset. The
 * receiver posts a notification only when the switches allow it, and either way it sets the
 * scheduler's alarm again. Other cases cover the alert settings screen, and the boot and update
 * broadcasts that re-arm the sync, the scheduler and the home geofence. Time-dependent tests fix
 * the clock with localHour or friday before saving the masjid, since the next prayer depends on
 * the local hour.
 */
package com.alledor.masjidi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.TextView;

import com.alledor.masjidi.activities.AlertTimes;
import com.alledor.masjidi.activities.ViewPagerFragmentActivity;
import com.alledor.masjidi.model.Salah;
import com.alledor.masjidi.receivers.FetchLatestTimes;
import com.alledor.masjidi.receivers.MyAlarmReceiver;
import com.alledor.masjidi.receivers.MyBroadcastReceiver;
import com.alledor.masjidi.receivers.MyScheduler;
import com.rey.material.widget.Slider;
import com.rey.material.widget.Switch;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import pl.charmas.android.reactivelocation.ReactiveLocationProvider;

public class RemindersTest extends AppTest {
    /**
     * Makes it the coming Friday at the given hour on both clocks the app reads: the JVM's (through
     * a zone whose offset reaches that Friday) and the device's (moved by the same offset).
     */
    private static void friday(int hour) {
        long now = System.currentTimeMillis();
        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        utc.setTimeInMillis(now);
        utc.set(Calendar.HOUR_OF_DAY, hour);
        // Moves ahead 0 to 6 days to reach Friday. For example, on a Tuesday (3) the step is
        // floorMod(6 - 3, 7) = 3, and on a Friday it is 0.
        utc.add(Calendar.DATE, Math.floorMod(Calendar.FRIDAY - utc.get(Calendar.DAY_OF_WEEK), 7));
        // If today is Friday but that hour has already passed, next week's Friday is used, so the
        // offset is never negative.
        if (utc.getTimeInMillis() < now) {
            utc.add(Calendar.DATE, 7);
        }
        // The offset is under seven days, which is at most 604,800,000 ms and well within int
        // range. A zone with this raw offset shows the current instant as the chosen Friday hour
        // with the current minutes.
        int offset = (int) (utc.getTimeInMillis() - now);
        TimeZone.setDefault(new SimpleTimeZone(offset, "UTC"));
        // The device clock moves by the same amount, so both clocks read the same Friday hour.
        android.os.SystemClock.setCurrentTimeMillis(now + offset);
    }

    /** The local time of the reminder that MyScheduler sets for MyAlarmReceiver. */
    private static Calendar scheduledReminder() {
        // Runs the scheduler directly, then requires exactly one pending alarm for
        // MyAlarmReceiver.
        new MyScheduler().onReceive(app(), new Intent(app(), MyScheduler.class));
        List<ShadowAlarmManager.ScheduledAlarm> alarms = alarmsFor(MyAlarmReceiver.class);
        assertEquals(1, alarms.size());
        Calendar at = Calendar.getInstance();
        // Read in the default zone, so the hour and minute are local time as set by localHour or
        // friday.
        at.setTimeInMillis(alarms.get(0).triggerAtTime);
        return at;
    }

    /** The intent that the scheduled reminder will deliver to MyAlarmReceiver. */
    private static Intent scheduledIntent() {
        return shadowOf(alarmsFor(MyAlarmReceiver.class).get(0).operation).getSavedIntent();
    }

    private static int daysFromToday(Calendar at) {
        Calendar today = Calendar.getInstance();
        // Compares day-of-year numbers and adds 365 per year of difference. For example, 31
        // December to 1 January of a non-leap year gives 1 - 365 + 365 = 1.
        return at.get(Calendar.DAY_OF_YEAR) - today.get(Calendar.DAY_OF_YEAR)
                + 365 * (at.get(Calendar.YEAR) - today.get(Calendar.YEAR));
    }

    @Test
    public void alertTimesSaveOffsetsAndSwitchesAndTheReminderFollowsOnReturn() {
        // 18:00 local, so the next reminder falls on Isha.
        localHour(18);
        saved("101", 0);
        ViewPagerFragmentActivity main = Robolectric.buildActivity(ViewPagerFragmentActivity.class).setup().get();
        await(() -> !prefs().getString("Masjid101", "").isEmpty());
        main.onPause();
        // The Asr offset is written directly, to check that the screen shows saved offsets when it
        // opens.
        prefs().edit().putInt("com.alledor.masjidiaAdj", -25).commit();
        org.robolectric.android.controller.ActivityController<AlertTimes> alerts = Robolectric.buildActivity(AlertTimes.class).setup();
        AlertTimes screen = alerts.get();
        assertEquals("-25 min", ((TextView) screen.findViewById(R.id.alertAsrValue)).getText().toString());
        ((Slider) screen.findViewById(R.id.sliderIsha)).setValue(-5, false);
        // The Isha slider's new value is expected in preferences only after this pause and resume
        // cycle.
        alerts.pause().resume();
        settle();
        assertEquals(-5, prefs().getInt("com.alledor.masjidiiAdj", 0));
        assertEquals("-5 min", ((TextView) screen.findViewById(R.id.alertIshaValue)).getText().toString());
        Switch isha = screen.findViewById(R.id.toggleButtonIsha);
        isha.setChecked(false);
        isha.performClick();
        assertFalse(prefs().getBoolean("com.alledor.masjidiisha_alert", true));
        screen.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(screen.isFinishing());
        // Returning to the main screen schedules again: Isha at 19:30 less the 5 minutes just set
        // gives 19:25.
        main.onResume();
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarmsFor(MyAlarmReceiver.class).get(0).triggerAtTime);
        assertEquals(19, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(25, at.get(Calendar.MINUTE));
    }

    @Test
    public void schedulerSetsTheNextPrayersReminderWithItsOffset() {
        localHour(18);
        saved("101", 0);
        // With Isha's offset at -10, the reminder lands at 19:20 the same day, ten minutes before
        // the 19:30 Isha time these tests rely on.
        prefs().edit().putInt("com.alledor.masjidiiAdj", -10).commit();
        Calendar at = scheduledReminder();
        assertEquals(0, daysFromToday(at));
        assertEquals(19, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(20, at.get(Calendar.MINUTE));
        Intent reminder = scheduledIntent();
        assertEquals("Isha", reminder.getStringExtra("afterPrayerName"));
        assertEquals("Isha Jama'ah in 10 minutes", reminder.getStringExtra("message2"));
    }

    @Test
    public void alarmNotifiesWhenThatPrayersSwitchIsOnAndSchedulesTheNext() {
        localHour(18);
        saved("101", 0);
        // With iqamah alerts on, the first delivery posts one notification and sets one
        // MyScheduler alarm for the next reminder.
        prefs().edit().putBoolean("com.alledor.masjidiconfig_iqamah_alerts", true).commit();
        Intent fired = new Intent(app(), MyAlarmReceiver.class).putExtra("message1", "Isha Jama'ah")
                .putExtra("message2", "Isha Jama'ah in 15 minutes").putExtra("afterPrayer", "noAfter").putExtra("afterPrayerName", "Isha");
        new MyAlarmReceiver().onReceive(app(), fired);
        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(nm).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("Isha Jama'ah in 15 minutes", shadowOf(shown.get(0)).getContentText().toString());
        assertEquals(1, alarmsFor(MyScheduler.class).size());
        nm.cancelAll();
        // Turning off Isha's own switch must stop the notification for the same intent.
        prefs().edit().putBoolean("com.alledor.masjidiisha_alert", false).commit();
        new MyAlarmReceiver().onReceive(app(), fired);
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
    }

    @Test
    public void afterSunriseOnlySunrisesOwnSwitchDecides() {
        localHour(9);
        saved("101", 0);
        // The global alert flag is on but sunrise's own flag is off. No notification may appear,
        // yet the scheduler's next alarm is still set.
        prefs().edit().putBoolean("com.alledor.masjidiconfig_iqamah_alerts", true).putBoolean("com.alledor.masjidisunrise_alert", false).commit();
        Intent fired = new Intent(app(), MyAlarmReceiver.class).putExtra("message1", "Sunrise")
                .putExtra("message2", "10 minutes past Sunrise").putExtra("afterPrayer", "yesAfter").putExtra("afterPrayerName", "Sunrise");
        new MyAlarmReceiver().onReceive(app(), fired);
        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
        assertEquals(1, alarmsFor(MyScheduler.class).size());
    }

    @Test
    public void noonTimesStayAtNoon() {
        // Adds a 12:45 pm Jumu'ah azan. Indices 4 and 5 hold a 12:30 time from the stub and 12 and
        // 13 hold this azan, and both must keep hour 12.
        server.masjid("102").addProperty("jumma1_azan", "12:45 pm");
        saved("102", 0);
        int[] times = new Salah("102", app(), "test").getCurrentTimes();
        assertEquals(12, times[4]);
        assertEquals(30, times[5]);
        assertEquals(12, times[12]);
        assertEquals(45, times[13]);
    }

    @Test
    public void afterIshaTheReminderIsTomorrowsFajrWithFajrsOffset() {
        localHour(21);
        saved("101", 0);
        prefs().edit().putInt("com.alledor.masjidifAdj", -20).putInt("com.alledor.masjidij1Adj", -45).commit();
        // At 21:00 Isha has passed, so the next prayer is tomorrow's Fajr. It takes fAdj (-20),
        // not the Jumu'ah offset saved with it.
        IqamahTime next = new IqamahTime(new Salah("101", app(), "test").getCurrentTimes(), app());
        assertEquals("Fajr", next.getNextPrayerName());
        assertEquals(-20, next.getOffsets());
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DATE, 1);
        assertEquals(tomorrow.get(Calendar.DAY_OF_MONTH), next.getNextPrayerTime_time().monthDay);
        Calendar at = scheduledReminder();
        assertEquals(1, daysFromToday(at));
        // 6:10 is a 6:30 Fajr time less 20 minutes, set for tomorrow.
        assertEquals(6, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(10, at.get(Calendar.MINUTE));
    }

    @Test
    public void fridaysJumuahReminderTakesItsOwnOffset() {
        // Friday at 09:00, so the day's midday prayer is Jumu'ah rather than Zuhr.
        friday(9);
        server.masjid("102").addProperty("zuhr_iqama_time", "12:50 pm");
        server.masjid("102").addProperty("jumma1_azan", "12:45 pm");
        server.masjid("102").addProperty("jumma1_iqama", "01:15 pm");
        saved("102", 0);
        // 12:15 is the 12:45 pm Jumu'ah azan less 30 minutes. Zuhr's 12:50 iqamah less 40 minutes
        // would give 12:10 instead.
        prefs().edit().putInt("com.alledor.masjididAdj", -40).putInt("com.alledor.masjidij1Adj", -30).commit();
        Calendar at = scheduledReminder();
        assertEquals(Calendar.FRIDAY, at.get(Calendar.DAY_OF_WEEK));
        assertEquals(12, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(15, at.get(Calendar.MINUTE));
        Intent reminder = scheduledIntent();
        assertEquals("Jumu'ah I in 30 minutes", reminder.getStringExtra("message2"));
    }

    @Test
    public void freshInstallRemindsTenMinutesAfterSunrise() {
        localHour(7);
        // Sunrise at 07:59 plus ten minutes gives 08:09, crossing into the next hour.
        server.masjid("101").addProperty("shuruq", "07:59 am");
        saved("101", 0);
        Calendar at = scheduledReminder();
        assertEquals(8, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(9, at.get(Calendar.MINUTE));
        Intent reminder = scheduledIntent();
        // The after-sunrise reminder carries yesAfter, the same value the sunrise alarm intent
        // uses above.
        assertEquals("yesAfter", reminder.getStringExtra("afterPrayer"));
    }

    @Test
    public void appUpdateSyncsAndSchedulesAgain() {
        saved("101", 0);
        Intent update = new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:com.alledor.masjidi"));
        // The manifest must route the package-replaced broadcast to exactly one receiver,
        // MyBroadcastReceiver.
        List<ResolveInfo> receivers = app().getPackageManager().queryBroadcastReceivers(update, 0);
        assertEquals(1, receivers.size());
        assertEquals(MyBroadcastReceiver.class.getName(), receivers.get(0).activityInfo.name);
        new MyBroadcastReceiver().onReceive(app(), update);
        // One alarm each for the daily sync and for the scheduler.
        assertEquals(1, alarmsFor(FetchLatestTimes.class).size());
        assertEquals(1, alarmsFor(MyScheduler.class).size());
    }

    @Test
    public void bootSyncsSchedulesAndRegistersTheHomeGeofence() {
        saved("101", 0);
        // Stores the masjid details with coordinates directly, so the fence has a position without
        // waiting for the server.
        prefs().edit().putString("Masjid101", "{\"masjid_id\":\"101\",\"latitude\":\"30.2450\",\"longitude\":\"-97.7290\"}").commit();
        new MyBroadcastReceiver().onReceive(app(), new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(1, alarmsFor(FetchLatestTimes.class).size());
        assertEquals(1, alarmsFor(MyScheduler.class).size());
        // Unlike the two alarms checked above, the fence registration is only checked after
        // pending work has run.
        settle();
        assertTrue(ReactiveLocationProvider.registered(app()).values().stream()
                .anyMatch(r -> r.getGeofences().get(0).getRequestId().equals("GEOFENCE101")));
    }
}
