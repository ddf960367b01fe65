/*
 * Finds masajid around the device location or a typed place, and shows them both as a list and as
 * map markers inside a view flipper. After location permission is granted, locUpdate reads a fix
 * and starts a ListTask. ListTask downloads a JSON array off the UI thread. It then refills
 * masjidList and three parallel id/title/supported lists in the same order, binds the list adapter
 * and triggers map setup. The search radius is shared through shared preferences:
 * toggleButtonManager writes it, and searchAgain and locUpdate read it. Tapping a row saves that
 * masjid as a favorite through MasjidPreferencesManager and closes the screen.
 */
package com.alledor.masjidi.activities;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;
import android.widget.ViewFlipper;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.fastaccess.permission.base.PermissionHelper;
import com.fastaccess.permission.base.callback.OnPermissionCallback;
import com.flurry.android.FlurryAgent;
import com.getbase.floatingactionbutton.FloatingActionButton;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.rey.material.widget.ProgressView;
import com.alledor.masjidi.FollowMeLocationSource;
import com.alledor.masjidi.MasjidPreferencesManager;
import com.alledor.masjidi.R;
import com.alledor.masjidi.adapters.MasjidAdapter;
import com.alledor.masjidi.adapters.PlacesAutoCompleteAdapter;
import com.alledor.masjidi.utils.URLS;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Activity that also serves as the permission callback for PermissionHelper and as the map-ready
 * callback for the map fragment.
 */
public class MasajidList extends AppCompatActivity implements OnPermissionCallback, OnMapReadyCallback {
    private ListView listView;
    /**
     * One map per result row, holding keys such as masjid_id, title, latitude, longitude and
     * distance. The list adapter, the marker builder and the camera bounds all read this same
     * list.
     */
    private ArrayList<HashMap<String, String>> masjidList;
    private MasjidAdapter adapter;
    private GoogleMap mMap;
    private MasjidPreferencesManager mManager;
    ImageView search;
    ViewFlipper vf;
    Context cntxt;
    String current_phone;
    String current_url;
    /**
     * Set to the last tapped marker by the listener in mapInitialize.
     */
    Marker currentMarker;
    SharedPreferences prefs;
    /**
     * Flat lookup built by addMarkersToMap, keyed by field name followed by masjid id. For
     * example, "title42" holds the title of masjid 42; the info window reads it back using the
     * marker title.
     */
    HashMap<String, String> info_window;
    FollowMeLocationSource followMeLocationSource;

    ProgressView progressBarMap;

    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    @BindView(R.id.fb_back)
    FloatingActionButton mFloatButton;
    /**
     * Last fix read by locUpdate. Both stay 0.0 until a location is found, and searchAgain reuses
     * them for empty-text searches.
     */
    private double latitude, longitude;
    URLS urls;
    ToggleButton mile10, mile20, mile30, mile40, mile50;
    ImageView multi_function;
    /**
     * True while a location is still needed; onResume only runs locUpdate when this is set.
     */
    private boolean created = false;
    String search_key = "";


    /**
     * These flags record which flipper child is visible. The map is shown first, and slider swaps
     * both flags on each move.
     */
    private boolean show_map = true;
    private boolean show_list = false;

    /**
     * Parallel to masjidList and filled in the same order by ListTask, so a list row position
     * indexes the matching id, title and supported flag.
     */
    private List<String> array_masjid_id = new ArrayList<String>(0);
    private List<String> array_masjid_title = new ArrayList<String>(0);
    private List<String> array_masjid_supported = new ArrayList<String>(0);


    AutoCompleteTextView atvPlaces;
    ArrayList<LatLng> marks;
    PermissionHelper permissionHelper;

    String url = "";
    /**
     * Holds only the most recent request; onBackPressed can cancel just this one.
     */
    ListTask task;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        created = true;
        setContentView(R.layout.list_map);


        // The helper is bound to this activity, so permission results come back through the
        // OnPermissionCallback methods below.
        permissionHelper = PermissionHelper.getInstance(this);

        ButterKnife.bind(this);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Search Masjid");
        mToolbar.setBackgroundColor(getResources().getColor(R.color.primary));


        atvPlaces = (AutoCompleteTextView) findViewById(R.id.atv_places);
        // Place suggestions start only after three typed characters.
        atvPlaces.setThreshold(3);
        atvPlaces.setAdapter(new PlacesAutoCompleteAdapter(this, R.layout.autocomplete_list_item));
        atvPlaces.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(android.widget.AdapterView<?> adapterView, View view, int i, long l) {
                String place = (String) adapterView.getItemAtPosition(i);
                Toast.makeText(MasajidList.this, "List Masajid in and around " + place, Toast.LENGTH_SHORT).show();

                // Searches with the field's current text, which the selected suggestion has filled
                // in, rather than with place.
                searchAgain(atvPlaces.getText().toString());

            }
        });


        // The floating button opens the screen for adding a masjid that is not listed.
        mFloatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent add_masjid = new Intent(MasajidList.this, CreateMasjidActivity.class);
                startActivity(add_masjid);
            }
        });


        cntxt = this;
        // This preferences file holds the search and distance keys used below and the per-masjid
        // supported flags written by saveMasajid.
        prefs = this.getSharedPreferences("com.alledor.masjidi", Context.MODE_PRIVATE);

        progressBarMap = (ProgressView) findViewById(R.id.progressMap);
        masjidList = new ArrayList<HashMap<String, String>>();
        vf = (ViewFlipper) findViewById(R.id.view_flipper_map);
        marks = new ArrayList<LatLng>();


        atvPlaces.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.isFocused();
            }
        });

        listView = (ListView) findViewById(R.id.listV);// Setting onclick listener for the list
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // mManager is created at the end of onCreate, so it exists before any row can be
                // tapped. Saving only proceeds while a favorite slot is free.
                if (mManager.getMasjidEmptySlots() > 0) {
                    if (listView.isItemChecked(position))
                        Log.d("ADD FLOW", "clicked item");
                    saveMasajid(position);
                } else {
                    limitReached();
                }
            }
        });

        urls = new URLS(this, "MasaajidList");

        multi_function = (ImageView) findViewById(R.id.multi_image);
        multi_function.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the current flags so slider moves to the other flipper child.
                slider(show_list, show_map);
            }
        });

        search = (ImageView) findViewById(R.id.multi_image_search);
        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The map, rows and marks are cleared before the new request, so an empty or
                // failed result leaves nothing stale behind.
                if (mMap != null)
                    mMap.clear();
                masjidList.clear();
                marks.clear();
                // The bound list is told its rows are gone before it lays out again.
                if (adapter != null)
                    adapter.notifyDataSetChanged();
                Log.d("SELECTED TEXT WAS--->", "SEARCH " + atvPlaces.getText().toString());
                searchAgain(atvPlaces.getText().toString());


            }
        });

        mile10 = (ToggleButton) findViewById(R.id.toggleButton10);
        mile20 = (ToggleButton) findViewById(R.id.toggleButton20);
        mile30 = (ToggleButton) findViewById(R.id.toggleButton30);
        mile40 = (ToggleButton) findViewById(R.id.toggleButton40);
        mile50 = (ToggleButton) findViewById(R.id.toggleButton50);

        // Marks the 20-mile button and stores "20" as the starting radius.
        toggleButtonManager(1);

        // Buttons map index 0 to 4 onto 10, 20, 30, 40 and 50 miles; each click stores the radius
        // and then reruns the search for the field's text.
        mile10.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleButtonManager(0);
                searchAgain(atvPlaces.getText().toString());
            }
        });

        mile20.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleButtonManager(1);
                searchAgain(atvPlaces.getText().toString());
            }
        });

        mile30.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleButtonManager(2);
                searchAgain(atvPlaces.getText().toString());
            }
        });

        mile40.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleButtonManager(3);
                searchAgain(atvPlaces.getText().toString());
            }
        });

        mile50.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleButtonManager(4);
                searchAgain(atvPlaces.getText().toString());
            }
        });

        // Created last in onCreate, but still before any click handler that uses it can fire.
        mManager = new MasjidPreferencesManager(this);


    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("BusLocation", "resuming refreshing " + created);
        // Asks for fine location whenever it is missing; the grant arrives in onPermissionGranted,
        // which calls locUpdate.
        if (!permissionHelper.isPermissionGranted(Manifest.permission.ACCESS_FINE_LOCATION)) {
            permissionHelper.setForceAccepting(false);
            permissionHelper.request(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        FlurryAgent.logEvent("Event_Masjid_Search");
        // While a location is still needed, the stored keyword and distance are removed first.
        // locUpdate then builds a plain coordinate search with the default 20-mile radius.
        if (created) {
            prefs.edit().remove("com.alledor.masjidisearch_key").commit();
            prefs.edit().remove("com.alledor.masjididistance_key").commit();
            locUpdate();

        }

    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d("BusLocation", "pausing" + created);
    }

    /**
     * Hides the keyboard opened by the place field; it is called before every search and on each
     * flip.
     */
    private void hideSoftKeyboard() {
        InputMethodManager inputMethodManager =
                (InputMethodManager) getSystemService(
                        Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(
                atvPlaces.getWindowToken(), 0);
    }

    /**
     * mapShown means the map is visible and listShown means the list is visible. With the map
     * showing, it slides in the list; with the list showing, it slides back to the map. It returns
     * false only when neither flag is set.
     */
    public boolean slider(boolean listShown, boolean mapShown) {
        if (mapShown == true) {
            multi_function.setImageDrawable(getResources().getDrawable(R.drawable.ic_list_view_map));
            vf.setInAnimation(this, R.anim.in_from_right);
            vf.setOutAnimation(this, R.anim.out_to_left);
            vf.showNext();
            show_list = true;
            show_map = false;
            hideSoftKeyboard();
            return true;
        } else if (listShown == true) {
            multi_function.setImageDrawable(getResources().getDrawable(R.drawable.ic_map_view_map));
            vf.setInAnimation(this, R.anim.in_from_left);
            vf.setOutAnimation(this, R.anim.out_to_right);
            vf.showPrevious();
            show_list = false;
            show_map = true;
            hideSoftKeyboard();
            return true;
        }
        return false;

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void locUpdate() {

        // A new location source is built on each call, so each lookup asks for the best provider
        // again before reading a fix.
        followMeLocationSource = new FollowMeLocationSource(cntxt);

        followMeLocationSource.getBestAvailableProvider();


        if (followMeLocationSource != null) {
            Location loc = followMeLocationSource.getLocation();

            // With no fix, created stays true, so the next onResume or permission grant tries
            // again.
            if (loc != null) {
                latitude = loc.getLatitude();
                longitude = loc.getLongitude();
                final LatLng currentLoc = new LatLng(latitude, longitude);
                Log.d("Masjidi", "MasaajidListgot loc, no more listening.");
                // The default query uses the current coordinates with a 20-mile radius.
                url = urls.getListUrl(latitude, longitude, "20");

                search_key = prefs.getString("com.alledor.masjidisearch_key", "");

                // A stored keyword replaces the coordinate query with a keyword query at the
                // stored radius. onResume removes the key just before calling, so only a call from
                // onPermissionGranted can reach this branch with a key still present.
                if (!search_key.equals("")) {
                    atvPlaces.setText(search_key);

                    url = urls.getListKeywordUrl(search_key, prefs.getString("com.alledor.masjididistance_key", "20"));


                    if (prefs.getString("com.alledor.masjididistance_key", "20").equals("20")) {
                        toggleButtonManager(1);
                    }

                }


                task = new ListTask(latitude, longitude, url);
                // The single null argument only satisfies the varargs signature; doInBackground
                // ignores its parameters.
                task.execute(new Void[]{null});
                // A location was found, so onResume does not need to look it up again
                created = false;
            } else {
                created = true;
            }
        }
    }

    @Override
    public void onBackPressed() {

        // Cancelling a running task makes its onPostExecute skip every UI update, because that
        // method checks isCancelled first.
        if (task != null) {
            // If the task is currently running
            if (task.getStatus() == AsyncTask.Status.RUNNING) {
                Log.d("Async", "Cancelling");
                task.cancel(true);
            }
        }
        finish();
    }

    @Override
    public void onMapReady(GoogleMap map) {
        mMap = map;
        if (mMap != null) {
            // The device location feeds the map's my-location layer.
            if (permissionHelper.isPermissionGranted(Manifest.permission.ACCESS_FINE_LOCATION)) {
                mMap.setLocationSource(followMeLocationSource);
                mMap.setMyLocationEnabled(true);
            }
            setUpMap();
        }
    }


    /**
     * The position indexes the parallel lists filled by ListTask. An id of "0" marks a placeholder
     * row that cannot be saved, so it only logs an event with the current coordinates and shows a
     * message.
     */
    private void saveMasajid(int positionOfMasajidClicked) {
        Log.d("ADD FLOW", "saving item");
        int emptySlot = mManager.getMasjidEmptySlots();
        String masjid_id_string = array_masjid_id.get(positionOfMasajidClicked);
        String masjid_title_string = array_masjid_title.get(positionOfMasajidClicked);
        String masjid_supported_string = array_masjid_supported.get(positionOfMasajidClicked);
        if (!masjid_id_string.equals("0")) {
            // The supported flag is stored under the preferences prefix plus the masjid id, so
            // other code can look it up by id.
            prefs.edit().putString("com.alledor.masjidisupported" + masjid_id_string, masjid_supported_string).commit();
            Log.d("Masjidi", "Masjid selection  id= " + masjid_id_string);
            Log.d("Masjidi", "Masjid selection  title= " + masjid_title_string);

            // The id, the added flag and the title are recorded in the manager before the screen
            // closes.
            mManager.add(masjid_id_string);
            mManager.setMasjidAdded(masjid_id_string);
            mManager.addTitle(masjid_id_string, masjid_title_string);
            Map<String, String> eventParams = new HashMap<String, String>();
            eventParams.put("Masjid_Plus", masjid_id_string);
            FlurryAgent.logEvent("Event_Masjid_Add", eventParams);
            Log.d("Masjidi", "Masjid selection Home " + prefs.getString("com.alledor.masjidihome", ""));
            Log.d("Masjidi", "Masjid selection Two" + prefs.getString("com.alledor.masjiditwo", ""));
            Log.d("Masjidi", "Masjid selection Three " + prefs.getString("com.alledor.masjidithree", ""));
            Log.d("Masjidi", "Masjid selection Four " + prefs.getString("com.alledor.masjidifour", ""));
            Log.d("Masjidi", "Masjid selection Five " + prefs.getString("com.alledor.masjidifive", ""));
            Log.d("ADD FLOW", "done saving");
            toast("Just a moment...");
            // Closing right after saving returns the user to the calling screen with the new
            // favorite stored.
            finish();
        } else {
            Map<String, String> eventParams = new HashMap<String, String>();
            eventParams.put("Masjid_0_Lat", String.valueOf(latitude));
            eventParams.put("Masjid_0_Lng", String.valueOf(longitude));
            FlurryAgent.logEvent("Event_Zero_Id_clicked", eventParams);
            Toast.makeText(this, "Feature currently unavailable.", Toast.LENGTH_LONG).show();
        }
    }

    private void toast(String s) {
        Toast.makeText(this, s, Toast.LENGTH_SHORT).show();
    }

    /**
     * Builds a keyword query from the text and the stored radius; text "Austin" with radius "30"
     * gives searchKey=Austin&dist=30. Blank or whitespace-only text falls back to a coordinate
     * query at the last latitude and longitude.
     */
    private void searchAgain(String text) {
        Log.w("Toggle", "stored distance " + prefs.getString("com.alledor.masjididistance_key", "20"));
        Map<String, String> eventParams = new HashMap<String, String>();
        eventParams.put("Masjid_Search_Keyword", text);
        FlurryAgent.logEvent("Event_Masjid_Search_Custom", eventParams);
        hideSoftKeyboard();
        String urlCustom = URLS.server("https://masjid-service.example/salahtime/GetMasjidList.php?searchKey=" + URLEncoder.encode(text) + "&dist=" + prefs.getString("com.alledor.masjididistance_key", "20"));
        // Re-checks the 20-mile button when the stored radius is "20", so the buttons match the
        // query being sent.
        if (prefs.getString("com.alledor.masjididistance_key", "20").equals("20")) {
            toggleButtonManager(1);
        }
        if (text.trim().length() == 0)
            urlCustom = urls.getListUrl(latitude, longitude, prefs.getString("com.alledor.masjididistance_key", "20"));

        Log.d("Masjidi", "Toggle SEARCH again " + urlCustom);
        // task now points to this new request, so a back press cancels only this request.
        task = new ListTask(latitude, longitude,urlCustom);
        task.execute(new Void[]{null});

    }

    private void limitReached() {
        Toast.makeText(this, "Upto 5 favorite masajid allowed. Masajid can be edited using manage settings.", Toast.LENGTH_LONG).show();
    }

    /**
     * All five buttons are unchecked first, so at most one stays checked. The matching radius is
     * then saved as a string. Any index outside 0 to 4 leaves every button unchecked and the
     * stored radius unchanged.
     */
    private void toggleButtonManager(int index) {
        hideSoftKeyboard();
        mile10.setChecked(false);
        mile20.setChecked(false);
        mile30.setChecked(false);
        mile40.setChecked(false);
        mile50.setChecked(false);

        switch (index) {
            case 0:
                mile10.setChecked(true);
                Log.d("TOGGLE", "10");
                prefs.edit().putString("com.alledor.masjididistance_key", "10").commit();
                break;
            case 1:
                mile20.setChecked(true);
                Log.d("TOGGLE", "20");
                prefs.edit().putString("com.alledor.masjididistance_key", "20").commit();
                break;
            case 2:
                mile30.setChecked(true);
                Log.d("TOGGLE", "30");
                prefs.edit().putString("com.alledor.masjididistance_key", "30").commit();
                break;
            case 3:
                mile40.setChecked(true);
                Log.d("TOGGLE", "40");
                prefs.edit().putString("com.alledor.masjididistance_key", "40").commit();
                break;
            case 4:
                mile50.setChecked(true);
                Log.d("TOGGLE", "50");
                prefs.edit().putString("com.alledor.masjididistance_key", "50").commit();
                break;

        }
    }

    /**
     * Downloads and parses one masjid list. The constructor keeps only the URL; the coordinates it
     * receives are not stored.
     */
    private class ListTask extends AsyncTask<Void, Void, String> {
        private String myURL = "";

        public ListTask(double latitude, double longitude, String myURL) {
            this.myURL = myURL;
            Log.d("AUTOBOTS", "URL is " + this.myURL);
        }

        protected void onPreExecute() {
            super.onPreExecute();
            // The spinner stays visible until onPostExecute runs for a task that was not
            // cancelled.
            progressBarMap.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(Void... params) {
            Log.d("Masjidi", "NEW SPEED START BACKGROUND");
            Log.d("Masjidi", ListTask.class.toString() + " JSON SPEED: background start");
            String result = null;

            HttpParams parameters = new BasicHttpParams();
            parameters.setParameter("http.protocol.version", HttpVersion.HTTP_1_1);

            // Set the timeout in milliseconds until a connection is
            // established.
            int timeoutConnection = 5000;
            // The request waits 5 seconds for a connection and then 6 seconds between data
            // packets.
            HttpConnectionParams.setConnectionTimeout(parameters,
                    timeoutConnection);
            HttpConnectionParams.setTcpNoDelay(parameters, true);


            // Set the default socket timeout (SO_TIMEOUT)
            // in milliseconds which is the timeout for waiting for data.
            int timeoutSocket = 6000;
            HttpConnectionParams.setSoTimeout(parameters, timeoutSocket);

            // Create an HTTP client with the parameters
            HttpClient client = new DefaultHttpClient(parameters);

            // Create a request for the masjid list.
            HttpGet getRequest = new HttpGet(myURL);


            try {
                // Get the response from the server
                HttpResponse response = client.execute(getRequest);

                // Look at the response status code.
                StatusLine statusLine = response.getStatusLine();
                // A non-200 status closes the body and throws. The IOException handler below
                // catches it, so the result stays null.
                if (statusLine.getStatusCode() != HttpStatus.SC_OK) {
                    response.getEntity().getContent().close();
                    throw new IOException(statusLine.getReasonPhrase());
                }

                ByteArrayOutputStream content = new ByteArrayOutputStream();

                // Read response into a buffered stream

                response.getEntity().writeTo(content);

                // The bytes are decoded with the platform default charset.
                result = content.toString();
                content.close();
            } catch (ClientProtocolException e) {
                // Log exception
                e.printStackTrace();
            } catch (IllegalStateException e) {
                // Log exception
                e.printStackTrace();
            } catch (IOException e) {
                // Log exception
                e.printStackTrace();
                Log.e(ListTask.class.toString(),
                        "Activity 2 Failed to read server feed. " + myURL);
            }
            // Releases the client's connections once the request is done.
            client.getConnectionManager().shutdown();


            return result;
        }

        protected void onPostExecute(String result) {
            if (!this.isCancelled()) {
                Log.d("Async", "Not Cancelled");


                Log.d("Masjidi", "NEW SPEED START POSTEXEC");
                progressBarMap.setVisibility(View.INVISIBLE);
                // All four collections are cleared together so the parallel lists stay aligned
                // with masjidList by index.
                masjidList.clear();
                array_masjid_id.clear();
                array_masjid_title.clear();
                array_masjid_supported.clear();
                // Parse the result
                try {
                    // A null or malformed body throws here; the catch below says so, and the screen
                    // shows whatever rows were parsed before the failure.
                    JSONArray posts = new JSONArray(result);
                    if (posts.length() == 0)
                        Toast.makeText(cntxt, "No masajid found matching search criteria.", Toast.LENGTH_SHORT).show();
                    else
                        Toast.makeText(cntxt, "Listing " + posts.length() + " masajid.", Toast.LENGTH_SHORT).show();
                    for (int i = 0; i < posts.length(); i++) {

                        JSONObject post = posts.getJSONObject(i);
                        String masjid_id_string = post.getString("masjid_id");
                        // Right after the clear, add(i, ...) appends, keeping these lists in the
                        // same order as the rows.
                        array_masjid_id.add(i, post.getString("masjid_id"));
                        array_masjid_title.add(i, post.getString("title"));
                        array_masjid_supported.add(i, post.getString("supported"));


                        HashMap<String, String> masjid = new HashMap<String, String>();
                        masjid.put("masjid_id", post.getString("masjid_id"));
                        masjid.put("title", post.getString("title"));
                        masjid.put("latitude", post.getString("latitude"));
                        masjid.put("longitude", post.getString("longitude"));

                        // The server's distance gets a unit suffix; for example, "3.2" becomes
                        // "3.2 miles".
                        masjid.put("distance", post.getString("distance") + " miles");

                        // Only real masajid get address, contact and supported fields. A
                        // placeholder row with id "0" gets only the basic fields, and logs an
                        // event when it is the only result.
                        if (!masjid_id_string.equals("0")) {
                            masjid.put("address1", post.getString("address"));
                            masjid.put("address2", post.getString("city") + ", " + post.getString("state") + " " + post.getString("zip"));
                            masjid.put("phone_number", post.getString("phone_number"));
                            masjid.put("web_url", post.getString("web_url"));
                            masjid.put("distance", post.getString("distance") + " miles");
                            // A supported value of "1" becomes a display label; anything else
                            // becomes a single space. That space is the marker that
                            // addMarkersToMap and the info window test for.
                            masjid.put("supported", (post.getString("supported").equals("1") ? "Iqamah Times Available" : " "));

                        } else {
                            if (posts.length() == 1 ) {
                                Map<String, String> eventParams = new HashMap<String, String>();
                                eventParams.put("Masjid_0_Lat", String.valueOf(latitude));
                                eventParams.put("Masjid_0_Lng", String.valueOf(longitude));
                                FlurryAgent.logEvent("Event_Zero_Id", eventParams);
                            }
                        }

                        // getString turns a JSON null into the text "null". In that case each
                        // prayer falls back to its start time.
                        if (post.getString("fajr_iqama_time").equals("null"))
                            masjid.put("fajr_iqama_time", post.getString("fajr_start_time"));
                        else
                            masjid.put("fajr_iqama_time", post.getString("fajr_iqama_time"));

                        if (post.getString("zuhr_iqama_time").equals("null"))
                            masjid.put("zuhr_iqama_time", post.getString("zuhr_start_time"));
                        else
                            masjid.put("zuhr_iqama_time", post.getString("zuhr_iqama_time"));

                        if (post.getString("asr_iqama_time").equals("null"))
                            masjid.put("asr_iqama_time", post.getString("asr_start_time"));
                        else
                            masjid.put("asr_iqama_time", post.getString("asr_iqama_time"));

                        // Maghrib only has a start time, so no fallback is needed.
                        masjid.put("magrib_start_time", post.getString("magrib_start_time"));

                        if (post.getString("isha_iqama_time").equals("null"))
                            masjid.put("isha_iqama_time", post.getString("isha_start_time"));
                        else
                            masjid.put("isha_iqama_time", post.getString("isha_iqama_time"));


                        masjidList.add(masjid);
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                    Toast.makeText(cntxt, "Could not load the masajid list.", Toast.LENGTH_SHORT).show();
                }
                // A new adapter is built on every result, replacing the one from any earlier
                // search.
                adapter = new MasjidAdapter(MasajidList.this, masjidList);
                listView.setAdapter(adapter);
                adapter.notifyDataSetChanged();

                // The map is only set up when rows exist. The bounds builder in setUpMap needs at
                // least one point, and it also includes id "0" rows that get no marker.
                if (adapter.getCount() > 0) {
                    setUpMapIfNeeded();
                } else if (mMap != null) {
                    // No rows: the markers of an earlier search go too.
                    mMap.clear();
                }

            } else
                Log.d("Async", "Cancelled");

        }
    }

    /**
     * Registers the info window layout, the marker click handler and a one-shot camera listener on
     * mMap; it must only run after mMap is set.
     */
    private void mapInitialize() {
        mMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
            @Override
            public View getInfoWindow(Marker marker) {
                // Returning null keeps the default window frame and fills it with getInfoContents.
                return null;
            }

            @Override
            public View getInfoContents(Marker marker) {


                View v = getLayoutInflater().inflate(R.layout.layout_info_window, null);
                // A marker titled "You are here" gets a simpler layout with only that caption.
                if (marker.getTitle().equals("You are here")) {
                    View locationInfo = getLayoutInflater().inflate(R.layout.layout_current_location_info, null);
                    TextView current_loc_info = (TextView) locationInfo.findViewById(R.id.you_are_here_infoTitle);
                    current_loc_info.setText("You are here");
                    return locationInfo;
                } else {

                    TextView tvTitle = (TextView) v.findViewById(R.id.title);
                    TextView tvDistance = (TextView) v.findViewById(R.id.distance);
                    TextView tvAddress1 = (TextView) v.findViewById(R.id.address1);
                    TextView tvAddress2 = (TextView) v.findViewById(R.id.address2);
                    TextView tvPhone = (TextView) v.findViewById(R.id.phone);
                    TextView tvWeb = (TextView) v.findViewById(R.id.web);
                    TextView tvFajr = (TextView) v.findViewById(R.id.iw_fajr_time);
                    TextView tvZuhr = (TextView) v.findViewById(R.id.iw_dhuhr_time);
                    TextView tvAsr = (TextView) v.findViewById(R.id.iw_asr_time);
                    TextView tvMagrib = (TextView) v.findViewById(R.id.iw_maghrib_time);
                    TextView tvIsha = (TextView) v.findViewById(R.id.iw_isha_time);
                    TableLayout tab = (TableLayout) v.findViewById(R.id.prayerTable);


                    // The phone and URL are read from preferences keyed by the marker title plus a
                    // suffix, not from info_window.
                    current_phone = prefs.getString(marker.getTitle() + "phone_number", "");
                    current_url = prefs.getString(marker.getTitle() + "web_url", "");

                    // Each marker's title is its masjid id, so every lookup joins the field name
                    // with that id.
                    tvTitle.setText(info_window.get("title" + marker.getTitle()));
                    tvDistance.setText(info_window.get("distance" + marker.getTitle()));
                    tvAddress1.setText(info_window.get("address1" + marker.getTitle()));
                    tvAddress2.setText(info_window.get("address2" + marker.getTitle()));
                    tvPhone.setText(info_window.get("phone_number" + marker.getTitle()));
                    tvWeb.setText(info_window.get("web_url" + marker.getTitle()));

                    // A supported value of a single space means no iqamah data exists, so the
                    // prayer table is hidden and the window shows only contact details.
                    if (info_window.get("supported" + marker.getTitle()).equals(" ")) {
                        tab.setVisibility(View.GONE);
                        return v;
                    }
                    Log.d("Masjidi", "GMAPS ACTIVITY MARKERS FAJR INFO INSIDE " + info_window.get("fajr_iqama_time"));
                    // An empty time shows "N/A"; this check and the ones below assume every key
                    // exists, as addMarkersToMap writes all of them for each marker.
                    if (info_window.get("fajr_iqama_time" + marker.getTitle()).equals("")) {
                        tvFajr.setText("N/A");
                    } else
                        tvFajr.setText(info_window.get("fajr_iqama_time" + marker.getTitle()));


                    if (info_window.get("zuhr_iqama_time" + marker.getTitle()).equals("")) {
                        tvZuhr.setText("N/A");
                    } else
                        tvZuhr.setText(info_window.get("zuhr_iqama_time" + marker.getTitle()));


                    if (info_window.get("asr_iqama_time" + marker.getTitle()).equals("")) {
                        tvAsr.setText("N/A");
                    } else
                        tvAsr.setText(info_window.get("asr_iqama_time" + marker.getTitle()));


                    if (info_window.get("magrib_start_time" + marker.getTitle()).equals("")) {
                        tvMagrib.setText("N/A");
                    } else
                        tvMagrib.setText(info_window.get("magrib_start_time" + marker.getTitle()));


                    if (info_window.get("isha_iqama_time" + marker.getTitle()).equals("")) {
                        tvIsha.setText("N/A");
                    } else
                        tvIsha.setText(info_window.get("isha_iqama_time" + marker.getTitle()));


                    FlurryAgent.logEvent("Event_Travel_Mode_View_Time");


                    return v;
                }
            }
        });
        // Returning false keeps the map's default behaviour, which centres on the marker and opens
        // its info window.
        mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                currentMarker = marker;
                return false;
            }
        });


        // The listener removes itself on the first camera change, so it runs only once per setup.
        mMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {

            @Override
            public void onCameraChange(CameraPosition cameraPosition) {
                // Remove listener to prevent position
                // reset on camera move.
                mMap.setOnCameraChangeListener(null);
            }
        });


    }


    /**
     * The first call only requests the map asynchronously, and onMapReady then calls setUpMap.
     * Later calls redraw the existing map straight away.
     */
    private void setUpMapIfNeeded() {

        Log.d("Masjidi", "GMAPS ACTIVITY SET UP IF NEEDED");
        // Do a null check to confirm that we have not already instantiated the map.
        if (mMap == null) {
            // Try to obtain the map from the SupportMapFragment.
            SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.masajid_list_map);
            mapFragment.getMapAsync(this);
        } else {
            setUpMap();
        }

    }

    /**
     * Order matters: callbacks are registered, then markers are added, then the camera fit waits
     * for layout so the view has real dimensions.
     */
    private void setUpMap() {
        Log.d("Masjidi", "GMAPS ACTIVITY SET UP");

        mapInitialize();
        addMarkersToMap();

        // Once the map is laid out, zoom to fit all listed masajid
        final View mapView = getSupportFragmentManager().findFragmentById(R.id.masajid_list_map).getView();
        if (mapView.getViewTreeObserver().isAlive()) {
            // The bounds cover every row's coordinates and are fitted inside the flipper's size
            // with 25 pixels of padding. The listener then removes itself so it runs once.
            mapView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
                    for (HashMap<String, String> masjid : masjidList) {
                        boundsBuilder.include(new LatLng(Double.parseDouble(masjid.get("latitude")), Double.parseDouble(masjid.get("longitude"))));
                    }
                    // A new search may have emptied the list before this layout; building bounds
                    // without any point would throw, so the camera is left as it is then.
                    if (!masjidList.isEmpty()) {
                        LatLngBounds bounds = boundsBuilder.build();
                        int width = vf.getWidth();
                        int height = vf.getHeight();
                        mMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, width, height, 25));
                    }
                    mapView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            });
        }

    }

    /**
     * Clearing the map and rebuilding info_window on each call drops markers and window data from
     * the previous search.
     */
    private void addMarkersToMap() {
        Log.d("Masjidi", "GMAPS ACTIVITY ADDING MARKERS");

        info_window = new HashMap<String, String>();
        mMap.clear();


        for (HashMap<String, String> masjid : masjidList) {

            // Placeholder rows with id "0" get no marker and no info window entries.
            if (!masjid.get("masjid_id").equals("0")) {
                int drawable_tick = R.drawable.mrk;
                // Rows whose supported value is a single space get the unsupported marker icon.
                if (masjid.get("supported").equals(" ")) {
                    drawable_tick = R.drawable.unsupported_mrk;
                }
                info_window.put("title" + masjid.get("masjid_id"), masjid.get("title"));
                info_window.put("distance" + masjid.get("masjid_id"), masjid.get("distance"));
                info_window.put("address1" + masjid.get("masjid_id"), masjid.get("address1"));
                info_window.put("address2" + masjid.get("masjid_id"), masjid.get("address2"));
                info_window.put("phone_number" + masjid.get("masjid_id"), masjid.get("phone_number"));
                info_window.put("web_url" + masjid.get("masjid_id"), masjid.get("web_url"));
                info_window.put("supported" + masjid.get("masjid_id"), masjid.get("supported"));
                info_window.put("fajr_iqama_time" + masjid.get("masjid_id"), masjid.get("fajr_iqama_time"));
                info_window.put("zuhr_iqama_time" + masjid.get("masjid_id"), masjid.get("zuhr_iqama_time"));
                info_window.put("asr_iqama_time" + masjid.get("masjid_id"), masjid.get("asr_iqama_time"));
                info_window.put("magrib_start_time" + masjid.get("masjid_id"), masjid.get("magrib_start_time"));
                info_window.put("isha_iqama_time" + masjid.get("masjid_id"), masjid.get("isha_iqama_time"));

                // The marker title carries the masjid id that getInfoContents uses to look up its
                // fields.
                mMap.addMarker(new MarkerOptions()
                                .position(new LatLng(Double.parseDouble(masjid.get("latitude")), Double.parseDouble(masjid.get("longitude"))))
                                .title(masjid.get("masjid_id"))
                                .icon(BitmapDescriptorFactory.fromResource(drawable_tick))
                );
            }


        }


    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar up arrow closes the screen.
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Hands the result to PermissionHelper, which then calls one of the callback methods
        // below.
        permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onPermissionGranted(@NonNull String[] permissionName) {
        // With permission granted, the location lookup and first search can proceed.
        locUpdate();
    }

    @Override
    public void onPermissionDeclined(@NonNull String[] permissionName) {
        // A declined request shows the explanation dialog, whose button asks again.
        showAlertDialog("Access to Location", "We need your location to fetch the nearest Masajid listings.", Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @Override
    public void onPermissionPreGranted(@NonNull String permissionsName) {
    }

    @Override
    public void onPermissionNeedExplanation(@NonNull String permissionName) {
        showAlertDialog("Access to Location", "We need your location to fetch the nearest Masajid listings.", Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @Override
    public void onPermissionReallyDeclined(@NonNull String permissionName) {
        // Even a permanent decline shows the same dialog and request button.
        showAlertDialog("Access to Location", "We need your location to fetch the nearest Masajid listings.", Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @Override
    public void onNoPermissionNeeded() {
        // When no runtime permission is needed, this callback still shows the dialog.
        showAlertDialog("Access to Location", "We need your location to fetch the nearest Masajid listings.", Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /**
     * The dialog has only a positive button, which re-requests the permission; dismissing it any
     * other way leaves the permission unrequested until the next onResume.
     */
    private void showAlertDialog(String title, String message, final String permissionName) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton("Request",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        permissionHelper.requestAfterExplanation(permissionName);
                    }
                });
        builder.create().show();
    }

}
