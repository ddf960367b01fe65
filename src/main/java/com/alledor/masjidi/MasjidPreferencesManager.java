/*
 * Keeps a user's list of up to five masjid IDs in the app's private SharedPreferences. There is
 * one key per slot (home, two, three, four, five), and the package-prefixed "empty" marker stands
 * for a free slot. Adding fills the first free slot, setting home swaps two slots, and clearing
 * blanks a slot and then packs the list forward. Writes that change the list also raise the
 * "changed_config" flag and move the "set_focus" slot index, which other screens read. Adding and
 * switching home also fire HTTP GETs: a support request for unsupported masjids, and a subscribe
 * call whose returned subscriber ID is stored.
 */
package com.alledor.masjidi;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.alledor.masjidi.events.MasjidNotSupportedAdded;
import com.alledor.masjidi.rest.RegisterSubscriberHelper;
import com.alledor.masjidi.utils.URLS;

import cz.msebera.android.httpclient.Header;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

//all preferences stuff to be done here
public class MasjidPreferencesManager {
    /**
     * Every key written by this class except "set_focus", "POSITION"+id and "JUSTADDED" carries
     * the package name as a prefix, and the literal "com.alledor.masjidi" + "empty" marks a free
     * slot.
     */
    private static final String LOGTAG = "Masjidi";

    /**
     * Private preferences file named after the package; MyApplication reads the same slot keys
     * from it at start-up.
     */
    SharedPreferences prefs;
    Context cntxt;
    private MyApplication mApplication;


    /**
     * The cast requires the application to be MyApplication, whose bus notifyServer uses to post
     * events.
     */
    public MasjidPreferencesManager(Context c) {
        cntxt = c;
        prefs = cntxt.getSharedPreferences("com.alledor.masjidi", Context.MODE_PRIVATE);
        mApplication = (MyApplication) cntxt.getApplicationContext();
    }

    //add title
    public void addTitle(String masjidID, String title) {
        // Titles are stored per ID, and nothing in this class removes them when a masjid leaves
        // its slot.
        prefs.edit().putString("com.alledor.masjidi" + "title" + masjidID, title).apply();
    }

    /**
     * Checks all five slots; passing the empty marker returns true whenever any slot is free.
     */
    public boolean exists(String masjidID) {
        if (getMasjid(0).equals(masjidID)) return true;
        if (getMasjid(1).equals(masjidID)) return true;
        if (getMasjid(2).equals(masjidID)) return true;
        if (getMasjid(3).equals(masjidID)) return true;
        if (getMasjid(4).equals(masjidID)) return true;
        return false;
    }

    /**
     * Returns 5 when the ID is in no slot. If the ID sits in several slots the last one wins, e.g.
     * "A" at 1 and 3 gives 3.
     */
    public int getPosition(String ID) {
        int pos = 5;
        for (int a = 0; a < 5; a++) {
            if (getMasjid(a).equals(ID)) pos = a;
        }
        return pos;
    }

    /**
     * Records the ID as just added and raises changed_config before any check, so both happen even
     * when false is returned. The ID goes into the first free slot: slots [A, B, empty, C, empty]
     * put it at index 2 and move focus there. False means it was already listed or all five slots
     * were full. notifyServer runs in every case.
     */
    public boolean add(String id) {
        setMasjidAdded(id);
        prefs.edit().putBoolean("com.alledor.masjidi" + "changed_config", true).apply();
        boolean addedSuccess = true;
        //check if already added
        if (!exists(id)) {
            if (getMasjid(0).equals("com.alledor.masjidi" + "empty")) {
                addMasjid(id, 0);
                setFocusMasjid(0);
            } else if (getMasjid(1).equals("com.alledor.masjidi" + "empty")) {
                addMasjid(id, 1);
                setFocusMasjid(1);
            } else if (getMasjid(2).equals("com.alledor.masjidi" + "empty")) {
                addMasjid(id, 2);
                setFocusMasjid(2);
            } else if (getMasjid(3).equals("com.alledor.masjidi" + "empty")) {
                addMasjid(id, 3);
                setFocusMasjid(3);
            } else if (getMasjid(4).equals("com.alledor.masjidi" + "empty")) {
                addMasjid(id, 4);
                setFocusMasjid(4);
            } else {
                //no space at all
                addedSuccess = false;
            }
        } else {
            addedSuccess = false;
        }

        //request support on server
        notifyServer(id);
        return addedSuccess;
    }

    /**
     * Swaps the chosen masjid with the current home. With slots [A, B, C], setHome("C") writes A
     * into index 2 and then C into slot 0, giving [C, B, A]. If the ID is in no slot, getPosition
     * gives 5, which addMasjid ignores, so only slot 0 changes. Each addMasjid also moves focus,
     * ending on slot 0.
     */
    public void setHome(String masjidID) {
        prefs.edit().putBoolean("com.alledor.masjidi" + "changed_config", true).apply();
        //lets get current home masjid ID
        String currentHome = getMasjid(0);

        //lets see which position this masjid is currently at
        int masjidsPosition = getPosition(masjidID);

        //move current home to this masjid
        addMasjid(currentHome, masjidsPosition);

        //now replace home with masjid ID
        addMasjid(masjidID, 0);
        logMasajid("Switching HOME");

        //lets send http request to the server
        sendGCMRequestServerOnHomeUpdate(masjidID);
    }


    /**
     * GET to the subscribe URL for the new home. A JSON body with "subscriber_id" is stored under
     * the prefixed key with commit(). A body that is not JSON or lacks that field is only printed,
     * and HTTP failures are ignored, so any earlier ID stays.
     */
    private void sendGCMRequestServerOnHomeUpdate(String masjidID) {
        URLS url = new URLS(cntxt, "Masjid MangerGCM");
        AsyncHttpClient client = new AsyncHttpClient();
        String fullURL = url.getSubscribe(masjidID);
        Log.d(LOGTAG, "GCM SENDING");
        client.get(fullURL, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String response = new String(responseBody);
                Log.d(LOGTAG, "GCM US RESPONSE" + response);

                try {


                    JSONObject json = new JSONObject(response);
                    String subscriberID = json.getString("subscriber_id");
                    Log.d(LOGTAG, "Subscriber ID got " + subscriberID);

                    //Save this subscriber ID to permenant store
                    prefs.edit().putString("com.alledor.masjidi" + "subscriber_id", subscriberID).commit();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            }
        });

    }

    /**
     * Writes a slot without raising changed_config or moving focus, which is why reorderMasajid
     * uses it; positions outside 0 to 4 are ignored.
     */
    public void saveMasjid(String id, int position) {
        switch (position) {
            case 0:
                prefs.edit().putString("com.alledor.masjidi" + "home", id).apply();
                break;
            case 1:
                prefs.edit().putString("com.alledor.masjidi" + "two", id).apply();
                break;
            case 2:
                prefs.edit().putString("com.alledor.masjidi" + "three", id).apply();
                break;
            case 3:
                prefs.edit().putString("com.alledor.masjidi" + "four", id).apply();
                break;
            case 4:
                prefs.edit().putString("com.alledor.masjidi" + "five", id).apply();
                break;

        }

    }

    /**
     * Unlike saveMasjid, it raises changed_config and moves focus to the written slot. The flag is
     * set even for a position outside 0 to 4, where nothing else is written.
     */
    public void addMasjid(String id, int position) {
        prefs.edit().putBoolean("com.alledor.masjidi" + "changed_config", true).apply();
        switch (position) {
            case 0:
                prefs.edit().putString("com.alledor.masjidi" + "home", id).apply();
                setFocusMasjid(0);
                break;
            case 1:
                prefs.edit().putString("com.alledor.masjidi" + "two", id).apply();
                setFocusMasjid(1);
                break;
            case 2:
                prefs.edit().putString("com.alledor.masjidi" + "three", id).apply();
                setFocusMasjid(2);
                break;
            case 3:
                prefs.edit().putString("com.alledor.masjidi" + "four", id).apply();
                setFocusMasjid(3);
                break;
            case 4:
                prefs.edit().putString("com.alledor.masjidi" + "five", id).apply();
                setFocusMasjid(4);
                break;

        }
        Log.d(LOGTAG, "add masjid " + id + " position " + position);
    }

    // moves all non-empty masajid to the front, keeping their order
    public void reorderMasajid() {
        // Pre-filled with empty markers so the slots after the last filled one end up blank.
        String[] masajid = {"com.alledor.masjidi" + "empty", "com.alledor.masjidi" + "empty", "com.alledor.masjidi" + "empty", "com.alledor.masjidi" + "empty", "com.alledor.masjidi" + "empty"};
        String[] temp = {"com.alledor.masjidi" + "empty", "com.alledor.masjidi" + "empty", "com.alledor.masjidi" + "empty", "com.alledor.masjidi" + "empty", "com.alledor.masjidi" + "empty"};
        for (int i = 0; i < 5; i++) {
            temp[i] = getMasjid(i);
        }
        int pos = 0;
        // Packs filled entries forward in order, e.g. [A, empty, B, empty, C] becomes [A, B, C,
        // empty, empty].
        for (int i = 0; i < 5; i++) {
            if (!temp[i].equals("com.alledor.masjidi" + "empty")) {
                masajid[pos] = temp[i];
                saveMasjid(masajid[pos], pos);
                pos++;
            }
        }


        // Writes the whole packed array, blanking trailing slots that still held old entries.
        for (int i = 0; i < 5; i++) {
            saveMasjid(masajid[i], i);
        }


    }

    /**
     * Unset slots read as the empty marker; positions outside 0 to 4 return an empty string rather
     * than the marker.
     */
    public String getMasjid(int position) {
        switch (position) {
            case 0:
                return (prefs.getString("com.alledor.masjidi" + "home", "com.alledor.masjidi" + "empty"));
            case 1:
                return (prefs.getString("com.alledor.masjidi" + "two", "com.alledor.masjidi" + "empty"));
            case 2:
                return (prefs.getString("com.alledor.masjidi" + "three", "com.alledor.masjidi" + "empty"));
            case 3:
                return (prefs.getString("com.alledor.masjidi" + "four", "com.alledor.masjidi" + "empty"));
            case 4:
                return (prefs.getString("com.alledor.masjidi" + "five", "com.alledor.masjidi" + "empty"));

        }
        return ("");
    }

    public void setFocusMasjid(int position) {
        prefs.edit().putInt("set_focus", position).apply();
    }

    /**
     * Points focus at the first filled slot. When every slot is empty, getMasjidNonEmpty gives "",
     * getPosition returns 5, and focus becomes 5.
     */
    public void resetFocus() {
        prefs.edit().putInt("set_focus", getPosition(getMasjidNonEmpty(0))).apply();
    }


    /**
     * Every slot holding the ID is blanked through addMasjid, which also moves focus to that slot,
     * and one Flurry event is logged per match. reorderMasajid runs after each index, so the list
     * is packed before the next slot is read.
     */
    public void clearMasjidID(String id) {
        prefs.edit().putBoolean("com.alledor.masjidi" + "changed_config", true).apply();
        Log.d(LOGTAG, "clear masjid id = " + id);
        for (int i = 0; i < 5; i++) {
            if (getMasjid(i).equals(id)) {
                // Log to flurry
                Map<String, String> objectMap = new HashMap<String, String>();
                objectMap.put("Masjid_Minus", id);
                FlurryAgent.logEvent("Event_Masjid_Remove", objectMap);
                addMasjid("com.alledor.masjidi" + "empty", i);
            }

            reorderMasajid();
            Log.d(LOGTAG, " after clear id for i = " + i + " " + getMasjid(i));
        }
    }

    /**
     * Position counts only filled slots: with [empty, A, empty, B, C], position 1 returns B.
     * Returns "" when fewer than position + 1 slots are filled.
     */
    public String getMasjidNonEmpty(int position) {
        int index = 0;
        String localMasjid = "";
        for (int i = 0; i < 5; i++) {
            if (!getMasjid(i).equals("com.alledor.masjidi" + "empty")) {
                if (index == position) {
                    //we have the masjid
                    localMasjid = getMasjid(i);
                    Log.d(LOGTAG, "fragment removeItems after clearMasjid for position " + position + " " + localMasjid);
                    return (localMasjid);
                }
                index++;

            }
        }
        Log.d(LOGTAG, "fragment removeItems after clearMasjid for position " + position + " " + localMasjid);
        return (localMasjid);
    }

    /**
     * Unset keys count as empty too, because getMasjid returns the marker for them.
     */
    public int getMasjidEmptySlots() {
        int emptySlots = 0;
        for (int i = 0; i < 5; i++) {
            if (getMasjid(i).equals("com.alledor.masjidi" + "empty")) emptySlots++;
        }
        return (emptySlots);
    }

    public void logMasajid(String s) {
        for (int i = 0; i < 5; i++) {
            Log.d(LOGTAG, s + " " + getMasjid(i));
        }
    }

    /**
     * Subscriber registration is requested on every call. The support request goes out only when
     * "supported"+ID is "0" or unset and "notified"+ID is not "true". The notified flag is written
     * before the GET, so a failed request is not repeated on later adds. On success a toast is
     * shown and MasjidNotSupportedAdded(true) is posted on the application bus.
     */
    private void notifyServer(String masjidID) {
        //Call Register to Server in case it has not yet been done
        Log.d("mPrefsManager", "Will Call RegisterSubscriber FROM addMasjid Method");
        RegisterSubscriberHelper.sendRegisterSubscriberRequestServer(cntxt);

        //Get url from URLS
        URLS url = new URLS(cntxt, "mPrefsManager");

        //check if its not supported and already notified
        if (prefs.getString("com.alledor.masjidi" + "supported" + masjidID, "0").equals("0") && prefs.getString("com.alledor.masjidi" + "notified" + masjidID, "false").equals("false")) {
            Log.d(LOGTAG, "Requesting support");
            //mark as requested
            prefs.edit().putString("com.alledor.masjidi" + "notified" + masjidID, "true").apply();
            //send request after server support for masjid api call
            AsyncHttpClient client = new AsyncHttpClient();
            client.get(url.getMasjidRequestUrl(masjidID), new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    String response = new String(responseBody);
                    //toast user
                    Toast.makeText(cntxt, "Selected masjid not supported. Iqamah Times request made.", Toast.LENGTH_SHORT).show();
                    Log.d(LOGTAG, "REQUEST SENT TO SERVER" + response);
                    // post event
                    mApplication.getBusInstance().post(new MasjidNotSupportedAdded(true));
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                }
            });
        }
    }

    public void setMasjidPagerPosition(int position, String masjidID) {
        // Uses an unprefixed key per ID, written with commit(); reads default to 0.
        prefs.edit().putInt("POSITION" + masjidID, position).commit();
    }

    public int getMasjidPagerPosition(String masjidID) {
        return prefs.getInt("POSITION" + masjidID, 0);
    }

    /**
     * Holds one ID at a time. The string "null", not a Java null, means nothing is pending;
     * getMasjidAdded returns it by default and clearMasjidAdded writes it back.
     */
    public void setMasjidAdded(String masjidId) {
        prefs.edit().putString("JUSTADDED", masjidId).commit();
    }

    public String getMasjidAdded() {
        return (prefs.getString("JUSTADDED", "null"));
    }

    public void clearMasjidAdded() {
        prefs.edit().putString("JUSTADDED", "null").commit();
    }
}
