/*
 * After boot or a package replacement, restarts the app's background work; other actions are
 * ignored. It fires FetchLatestTimes at once through an exact alarm to refresh the prayer times.
 * It then arms MyScheduler for the current moment so the next prayer alarm is worked out. Finally
 * it registers a geofence around the first saved masjid. The order is fixed: onReceive calls
 * registerReminder, which calls registerFence.
 */
package com.alledor.masjidi.receivers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import com.google.gson.Gson;
import com.alledor.masjidi.GeofenceHelper;
import com.alledor.masjidi.MasjidPreferencesManager;
import com.alledor.masjidi.rest.model.Masjid;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class MyBroadcastReceiver extends BroadcastReceiver {

	public MyBroadcastReceiver() {
	}

	@Override
	public void onReceive(Context context, Intent intent) {

		if ("android.intent.action.BOOT_COMPLETED".equals(intent.getAction()) ||
				"android.intent.action.PACKAGE_REPLACED".equals(intent.getAction()) ) {
			Intent downloadIntent = new Intent(context, FetchLatestTimes.class);


			Log.d("Masjidi","MyBroadcastReceiver");
			// The trigger time is the current moment, so FetchLatestTimes runs as soon as the
			// alarm manager delivers it.
			PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, downloadIntent, 0 );
			AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				alarms.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), pendingIntent);
			} else alarms.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), pendingIntent);


			registerReminder(context);
		}

	}


	/**
	 * The alarm time is now with no offset, so MyScheduler runs straight away. It shares request
	 * code 0 and its target with MyAlarmReceiver's reminder, so whichever sets the alarm last
	 * replaces the other.
	 */
	private void registerReminder(Context context) {
		long startingAt;
		Intent intent = new Intent(context, MyScheduler.class);


		PendingIntent pIntent = PendingIntent.getBroadcast(context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());

			startingAt = calendar.getTimeInMillis();
			Log.d("Masjidi","MyBroadcast : Next alarm set for MyScheduler" + new SimpleDateFormat("yyyy MMM dd:: hh mm").format(calendar.getTime()));

			AlarmManager alarmManager = (AlarmManager) context
					.getSystemService(Context.ALARM_SERVICE);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, startingAt, pIntent);
			} else alarmManager.setExact(AlarmManager.RTC_WAKEUP, startingAt,
					pIntent);

			registerFence(context);
	}

	/**
	 * Looks up the first preferred masjid's JSON under "Masjid" plus its id. When nothing is
	 * stored, fromJson yields null and no fence is added.
	 */
	private void registerFence(Context context) {
		SharedPreferences settings = context.getSharedPreferences("com.alledor.masjidi", Context.MODE_PRIVATE);
		MasjidPreferencesManager masjidPref =new MasjidPreferencesManager(context);
		Gson gson = new Gson();

		String masjid_json = settings.getString("Masjid"+masjidPref.getMasjid(0), "" );

		Masjid temp = gson.fromJson(masjid_json, Masjid.class);
		if (temp!=null){
			// Longitude is passed before latitude here, matching this constructor call's argument
			// order. parseDouble throws NumberFormatException if a stored coordinate is not
			// numeric.
			GeofenceHelper geofenceHelper = new GeofenceHelper(context, temp.getMasjid_id(),Double.parseDouble(temp.getLongitude()),Double.parseDouble(temp.getLatitude()), 100.0F);
			geofenceHelper.addGeofence();

		}

	}
}
