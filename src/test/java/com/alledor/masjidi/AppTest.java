package com.alledor.masjidi;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.alledor.masjidi.model.Salah;
import com.alledor.masjidi.utils.URLS;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import stubserver.MasjidServer;

/**
 * Shared by the tests: a fresh stand-in server of stubs/ for each test, and waiting for the app's
 * background requests while the main looper runs.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static MasjidServer server;

    @Before
    public void startServer() throws Exception {
        server = MasjidServer.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static final java.util.TimeZone ZONE = java.util.TimeZone.getDefault();
    private static final java.util.Locale LOCALE = java.util.Locale.getDefault();

    @After
    public void restoreZoneAndLocale() {
        java.util.TimeZone.setDefault(ZONE);
        java.util.Locale.setDefault(LOCALE);
    }

    /** Moves the local clock to the given hour (and the current minute) by choosing the time zone. */
    protected static void localHour(int hour) {
        int utc = java.util.Calendar.getInstance(java.util.TimeZone.getTimeZone("UTC")).get(java.util.Calendar.HOUR_OF_DAY);
        int offset = Math.floorMod(hour - utc, 24);
        if (offset > 14) offset -= 24;
        java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone(offset == 0 ? "UTC" : "Etc/GMT" + (offset > 0 ? "-" : "+") + Math.abs(offset)));
    }

    /** Points the app at a port where nothing answers, as when the server can't be reached. */
    protected static void serverUnreachable() {
        System.setProperty(MasjidServer.SETTING, "http://127.0.0.1:9");
    }

    /** The device's wall clock (which the framework reads) shows the real time, as on a phone. */
    @Before
    public void setDeviceClock() {
        android.os.SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
    }

    protected static android.app.Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Saves the masjid in that slot and stores its times as the daily sync does. */
    protected static void saved(String id, int slot) {
        new MasjidPreferencesManager(app()).addMasjid(id, slot);
        new Salah(id, app(), "test").saveTimes(new URLS(app(), "test").getMasjidURL(id), false);
    }

    /** The alarms set for the given receiver. */
    protected static List<ShadowAlarmManager.ScheduledAlarm> alarmsFor(Class<?> receiver) {
        AlarmManager am = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
        return shadowOf(am).getScheduledAlarms().stream()
                .filter(a -> receiver.getName().equals(shadowOf(a.operation).getSavedIntent().getComponent().getClassName()))
                .collect(Collectors.toList());
    }

    /** The map of the activity's map fragment, once it is ready. */
    protected static GoogleMap map(FragmentActivity activity, int fragmentId) {
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(fragmentId)).getMapAsync(m -> map[0] = m);
        settle();
        return map[0];
    }

    protected static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("com.alledor.masjidi", Context.MODE_PRIVATE);
    }

    /** Runs the main looper until the condition holds or ten seconds pass. */
    protected static boolean await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return false;
    }

    /** Grants the location permission and puts the device at lat/lng. */
    protected static void deviceAt(double lat, double lng) {
        android.app.Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION);
        android.location.LocationManager lm = (android.location.LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        for (String provider : new String[]{android.location.LocationManager.GPS_PROVIDER, android.location.LocationManager.NETWORK_PROVIDER}) {
            android.location.Location location = new android.location.Location(provider);
            location.setLatitude(lat);
            location.setLongitude(lng);
            location.setTime(System.currentTimeMillis());
            shadowOf(lm).simulateLocation(location);
        }
    }

    /** The activity that the given one started last, after pending work has run. */
    protected static Intent next(android.app.Activity activity) {
        settle();
        Intent intent;
        Intent last = null;
        while ((intent = shadowOf(activity).getNextStartedActivity()) != null) {
            last = intent;
        }
        return last;
    }

    /** Lets posted and delayed work (up to a second ahead) and short background requests finish. */
    protected static void settle() {
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** Every text shown under a view, in order. */
    protected static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }
}
