/*
 * Keeps the prayer times and details of one masjid in the "com.alledor.masjidi" preferences file
 * and turns them into values for display. saveTimes fetches a JSON array from a URL plus the
 * masjid ID and writes details, title, date and eight start/iqama pairs into preferences. The
 * getters read those keys back, so they show whatever the last successful saveTimes stored.
 * getCurrentTimes converts the stored "hh:mm am" strings into 24-hour hour/minute pairs. Key
 * formats must match between writer and readers: times use package + ID + prayer name +
 * "Start"/"Iqama", while details use package + field + ID.
 */
package com.alledor.masjidi.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.util.Log;

import com.alledor.masjidi.JSONParser;

import org.json.JSONArray;
import org.json.JSONObject;

public class Salah {

	/**
	 * Used both as the preferences file name and as the prefix of every time key.
	 */
	static String packageName = "com.alledor.masjidi";
	/**
	 * Static, so every instance shares it, and each saveTimes call overwrites it.
	 */
	static String masjidUrl = "";
	Context cntxt;
	SharedPreferences prefs;
	/**
	 * Eight slots in namesSalah order. The " " default is shorter than 8 characters, so every
	 * reader treats an unset slot as missing.
	 */
	private String[] salahStart = { " ", " ", " ", " ", " ", " ", " ", " " };
	private String[] salahIqama = { " ", " ", " ", " ", " ", " ", " ", " " };
	/**
	 * The index order fixes the layout everywhere: 0 Fajr, 1 Shurooq, 4 Maghrib and 6–7 the two
	 * Jumu'ah, and getCurrentTimes puts slot j at positions 2j and 2j+1.
	 */
	final String[] namesSalah = { "Fajr", "Shurooq", "Zuhr", "Asr", "Maghrib", "Isha", "Jumu'ah I", "Jumu'ah II" };
	private String masjid_id = "";
	private String title = "";
	private String date = "";
	private String supported = "";
	private String address = "";
	private String city = "";
	private String state = "";
	private String zip = "";
	private String phone = "";
	private String email = "";
	private String web_url = "";
	private String latitude = "";
	private String longitude = "";
	private String announcement = "";
	private String TAG = "";

	/**
	 * Only opens the preferences file; no times are read or fetched until a getter or saveTimes is
	 * called.
	 */
	public Salah(String masjid_id, Context cntxt, String TAG) {
		this.TAG = TAG;
		this.masjid_id = masjid_id;
		this.cntxt = cntxt;
		prefs = cntxt.getSharedPreferences(packageName, Context.MODE_PRIVATE);
	}

	/**
	 * Returns the field array itself, not a copy, so a caller that edits it changes this object's
	 * state.
	 */
	public String[] getSalahStart() {

		Log.d("LOG_TAG",TAG+ "online? " + isOnline());

		for (int j =  0; j < 8; j++) {
			// Key is package + masjid id + prayer name + "Start", e.g.
			// "com.alledor.masjidi42FajrStart".
			String key = packageName + this.masjid_id + namesSalah[j] + "Start";
			// The current slot is the default, so a missing key keeps " " or whatever saveTimes
			// left in memory.
			salahStart[j] = prefs.getString(key, salahStart[j]);
			Log.d("LOG_TAG", "Current Masjid = Salah start " + masjid_id);
			Log.d("LOG_TAG",TAG+ "getting current times salahStart " + namesSalah[j] + " : " + salahStart[j]);
		}

		return salahStart;
	}

	public String[] getSalahIqama() {

		for (int j =  0; j < 8; j++) {
			String key = packageName + this.masjid_id + namesSalah[j] + "Iqama";
			salahIqama[j] = prefs.getString(key, salahIqama[j]);
			// Short values, including the " " that saveTimes stores for a missing time, become ""
			// here.
			if (salahIqama[j].length() < 8) salahIqama[j] = "";
			Log.d("LOG_TAG",TAG+ "getting current times salahIqamah " + namesSalah[j] + " : " + salahIqama[j]);
		}

		return salahIqama;
	}

	public String getHeader() {

		// This key puts the field name before the ID, unlike the time keys; e.g. ID 42 gives
		// "com.alledor.masjidititle42".
		String key = "com.alledor.masjidi" + "title" + this.masjid_id;
		String value = title;
		value = prefs.getString(key, value);
		return value;
	}

	public boolean getSupported() {
		String key = "com.alledor.masjidi" + "supported" + this.masjid_id;
		String value = supported;
		value = prefs.getString(key, value);
		// Only the stored string "1" counts as supported; a missing key or any other value gives
		// false.
		return (value.equals("1")?true:false);
	}

	/**
	 * The response is awaited inside this call. When offline, nothing is fetched and the stored
	 * times stay as they were.
	 */
	public void saveTimes(String m_Url, Boolean appendBgApp) {

		masjidUrl = m_Url;
		if (appendBgApp) masjidUrl = masjidUrl + "&bgapp=y";

		if (isOnline()) {
			Log.d("IqamahTime", "About to Call URL:" + masjidUrl + masjid_id);
			String response = new JSONParser().makeHttpRequest(masjidUrl + masjid_id);
			Log.d("IqamahTime", "Got RESPONSE :" + response);

			try {

				// Each array element overwrites all the time slots, so the last element's times
				// win.
				JSONArray arr = new JSONArray(response);
				for (int i = 0; i < arr.length(); i++) {
					JSONObject obj = arr.getJSONObject(i);
					// An element whose masjid_id is "0" still supplies times, but its details are
					// not stored.
					if (!obj.getString("masjid_id").equals("0")) {
						title = obj.getString("title");
						date = obj.getString("last_updated");
						supported = obj.getString("supported");
						address = obj.getString("address");
						city = obj.getString("city");
						state = obj.getString("state");
						zip = obj.getString("zip");
						phone = obj.getString("phone_number");
						email = obj.getString("contact_email");
						web_url = obj.getString("web_url");
						latitude = obj.getString("latitude");
						longitude = obj.getString("longitude");
						announcement = obj.getString("announcement");

						// Store Masjid details from the API only when it makes sense to
						prefs.edit().putString("com.alledor.masjidi" + "address" + this.masjid_id, address).apply();
						prefs.edit().putString("com.alledor.masjidi" + "city"	+ this.masjid_id, city).apply();
						prefs.edit().putString("com.alledor.masjidi" + "state" + this.masjid_id, state).apply();
						prefs.edit().putString("com.alledor.masjidi" + "zip" + this.masjid_id, zip).apply();
						prefs.edit().putString("com.alledor.masjidi" + "phone_number" + this.masjid_id, phone).apply();
						prefs.edit().putString("com.alledor.masjidi" + "contact_email" + this.masjid_id, email).apply();
						prefs.edit().putString("com.alledor.masjidi" + "web_url" + this.masjid_id, web_url).apply();
						prefs.edit().putString("com.alledor.masjidi" + "latitude" + this.masjid_id, latitude).apply();
						prefs.edit().putString("com.alledor.masjidi" + "longitude" + this.masjid_id, longitude).apply();
						prefs.edit().putString("com.alledor.masjidi" + "supported" + this.masjid_id, supported).apply();
						prefs.edit().putString("com.alledor.masjidi" + "announcement" + this.masjid_id, announcement).apply();

					}

					// If a time key is missing here, getString throws and the method returns, but
					// that element's details may already have been saved above.
					salahStart[0] = obj.getString("fajr_start_time");
					salahIqama[0] = obj.getString("fajr_iqama_time");
					salahStart[1] = obj.getString("shuruq");
					salahStart[2] = obj.getString("zuhr_start_time");
					salahIqama[2] = obj.getString("zuhr_iqama_time");
					salahStart[3] = obj.getString("asr_start_time");
					salahIqama[3] = obj.getString("asr_iqama_time");
					salahStart[4] = obj.getString("magrib_start_time");
					salahStart[5] = obj.getString("isha_start_time");
					salahIqama[5] = obj.getString("isha_iqama_time");
					salahStart[6] = obj.getString("jumma1_azan");
					salahIqama[6] = obj.getString("jumma1_iqama");
					salahStart[7] = obj.getString("jumma2_azan");
					salahIqama[7] = obj.getString("jumma2_iqama");

				}

			} catch (Exception e) {
				e.printStackTrace();
				// A failed or unreadable response keeps the times stored before.
				return;
			}
			String key;

			// Store some general data globally
			key = "com.alledor.masjidi" + "title" + masjid_id;
			// The "hijri" key stores the response's last_updated value.
			prefs.edit().putString(key, title).apply();
			key = "com.alledor.masjidi" + "hijri" + masjid_id;
			prefs.edit().putString(key, date).apply();
			key = packageName + this.masjid_id + "Updated";
			// The ID is prefixed once more to the key, e.g. ID 42 gives
			// "42com.alledor.masjidi42Updated"; readers must use this exact form.
			prefs.edit().putString(masjid_id + key, date).apply();

			// Store iqamah times on the local device
			for (int j =  0; j < 8; j++) {   //Loop through vars and update them
				Log.d("LOG_TAG", TAG+ "Times for "+masjid_id + namesSalah[j] + " : " + salahStart[j] + " ; " + salahIqama[j]);
				key = packageName + this.masjid_id + namesSalah[j] + "Start";
				String key2 = packageName + this.masjid_id + namesSalah[j] + "Iqama";
				// Any value under 8 characters is stored as " ", so getters see it as missing.
				if (salahStart[j].length() < 8) salahStart[j]=" ";
				prefs.edit().putString(key, salahStart[j]).apply();
				if (salahIqama[j].length() < 8) salahIqama[j]=" ";
				prefs.edit().putString(key2, salahIqama[j]).apply();
			}
			// Shurooq and Maghrib have no iqama, so their slots are cleared in memory only, after
			// the stored values are written.
			salahIqama[1] = "";
			salahIqama[4] = "";

		}

	}

	public boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) cntxt.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A network that is still connecting also counts as online; no active network gives false.
		return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnectedOrConnecting();
	}

	/**
	 * Returns 16 ints: hour then minute for each of the eight prayers in namesSalah order, with
	 * -1, -1 for a missing time. Each prayer uses its iqama, or its start time when the iqama is
	 * missing. Shurooq, Maghrib and both Jumu'ah slots are then redone from start times below.
	 */
	public int[] getCurrentTimes() {
		// Read stored salah times
		String key;
		String startKey;
		int[] times = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
		int store=0;

		for (int j =  0; j < 8; j++) {
			key = packageName + this.masjid_id + namesSalah[j] + "Iqama";
			startKey = packageName + this.masjid_id + namesSalah[j] + "Start";
			this.salahIqama[j] = prefs.getString(key, this.salahIqama[j]);
			this.salahStart[j] = prefs.getString(startKey, this.salahStart[j]);
			Log.d("LOG_TAG",TAG+ "salahIqama[" + j + "]" + this.salahIqama[j]);
			// An iqama under 8 characters falls back to the start time; if that is short too, the
			// pair becomes -1, -1.
			if(this.salahIqama[j].length() < 8) this.salahIqama[j] = this.salahStart[j];
			Log.d("LOG_TAG",TAG+ "from salahIqamah here" + namesSalah[j] + " : " + this.salahIqama[j]);

			if (this.salahIqama[j].length() < 8) {
				times[0 + store] = -1;
				times[1 + store] = -1;
				store++;
				store++;
				continue;
			}
			// For "01:15 pm", the trimmed text gives "01" and "15", and characters 6–8 of the
			// untrimmed text give "pm", so the pair is 13, 15. A non-numeric part gives -1 through
			// parseTry.
			int h = parseTry(this.salahIqama[j].trim().substring(0, 2));
			int m = parseTry(this.salahIqama[j].trim().substring(3, 5));
			String ap = this.salahIqama[j].substring(6,8);

			// "pm" adds 12 except to 12, so "01:15 pm" becomes 13 and "12:30 pm" stays 12.
			if (ap.equals("pm") && h < 12) h = h + 12;

			times[0 + store] = h;
			times[1 + store] = m;

			store++;
			store++;

		}

		Log.d("LOG_TAG",TAG+ "salahStart[1]" + this.salahStart[1]);

		// Shurooq has no iqama, so its slot takes the start time
		if  (this.salahStart[1].length() < 8) {
			times[2] = -1;
			times[3] = -1;
		} else {
			int h = parseTry(this.salahStart[1].trim().substring(0, 2));
			int m = parseTry(this.salahStart[1].trim().substring(3, 5));

			times[2] = h;
			times[3] = m;
		}

		Log.d("LOG_TAG",TAG+ "salahStart[4]" + this.salahStart[4]);

		if (this.salahStart[4].length() < 8) {
			times[8] = -1;
			times[9] = -1;
		} else {
			int h = parseTry(this.salahStart[4].trim().substring(0, 2));
			int m = parseTry(this.salahStart[4].trim().substring(3, 5));

			// Maghrib and both Jumu'ah times are afternoon times: they get +12, except a Jumu'ah at
			// 12, which stays 12.
			times[8] = h + 12;
			// E.g. "07:45 pm" gives 19, 45.
			times[9] = m;
		}

		Log.d("LOG_TAG",TAG+ "salahStart[6]" + this.salahStart[6]);

		if (this.salahStart[6].length() < 8) {
			times[12] = -1;
			times[13] = -1;
		} else {
			int h = parseTry(this.salahStart[6].trim().substring(0, 2));
			int m = parseTry(this.salahStart[6].trim().substring(3, 5));

			// This replaces the iqama-based pair computed in the loop; e.g. "01:30 pm" gives 13,
			// 30 and "12:45 pm" gives 12, 45.
			times[12] = h < 12 ? h + 12 : h;
			times[13] = m;
		}

		Log.d("LOG_TAG",TAG+ "salahStart[7]" + this.salahStart[7]);

		if (this.salahStart[7].length() < 8) {
			times[14] = -1;
			times[15] = -1;
		} else {
			int h = parseTry(this.salahStart[7].trim().substring(0, 2));
			int m = parseTry(this.salahStart[7].trim().substring(3, 5));

			// The second Jumu'ah follows the same rule and likewise replaces its loop value.
			times[14] = h < 12 ? h + 12 : h;
			times[15] = m;
		}

		for (int i = 0; i < 8; i++) {
			Log.d("LOG_TAG",TAG+ "Current Times" + namesSalah[i] + " : " + times[0+(i*2)] + ":" + times[1+(i*2)]);
		}

		return times;
	}



	/**
	 * Returns -1 for text that is not an integer, e.g. "ab". A missing time is also marked -1, so
	 * callers cannot tell the two apart.
	 */
	private int parseTry(String string) {
		int res = -1;
		try {
			res = Integer.parseInt(string);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return res;
	}



}
