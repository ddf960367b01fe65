/*
 * Shows nearby masjids on a Google map that follows the device while travelling, and reloads the
 * list as the user moves. On resume, locUpdate takes the last known network or GPS location from
 * FollowMeLocationSource and starts a ListTask. That task fetches a JSON list over HTTP and, back
 * on the main thread, parses it into masjidList. setUpMapIfNeeded then obtains the map through
 * onMapReady, and setUpMap installs the info window and listeners, adds one marker per masjid and
 * fits the camera to all points. New location readings feed the map's location layer through the
 * same source and start a new ListTask on the first reading after each resume and after every move
 * of at least 8046 metres from the last anchor. masjidList, info_window, mMap, paused and
 * failedRead are shared by these callbacks, which all run on the main thread except the HTTP read.
 */
package com.alledor.masjidi.activities;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.fastaccess.permission.base.PermissionHelper;
import com.fastaccess.permission.base.callback.OnPermissionCallback;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.LocationSource;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;
import com.alledor.masjidi.MyApplication;
import com.alledor.masjidi.R;
import com.alledor.masjidi.events.Refresh;
import com.alledor.masjidi.utils.URLS;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own map-ready callback and as the permission-helper callback; mMap stays null until
 * onMapReady runs with fine location granted, and every drawing method assumes it is set.
 */
public class TravelMapActivity extends AppCompatActivity implements OnPermissionCallback, OnMapReadyCallback {

    private GoogleMap mMap;
    /**
     * Set from the last known location in getLocation and locUpdate; readings that arrive in
     * onLocationChanged change url and currentLocation but not these two.
     */
    private double latitude;
    private double longitude;
    ProgressBar progressBarMap;
    SharedPreferences prefs;
    PermissionHelper permissionHelper;
    /**
     * Rebuilt from scratch on every addMarkersToMap call, so it only holds the masjids currently
     * drawn.
     */
    HashMap<String,String> info_window;
    /**
     * Last tapped marker, set by the marker click listener.
     */
    Marker currentMarker;
    /**
     * Set each time an info window is built, from the shared preferences of the marker's masjid.
     */
    String current_phone;
    String current_url;
    URLS urls;
    /**
     * True between onPause and onResume; ListTask.onPostExecute drops its result while this is
     * set.
     */
    Boolean paused = false;
    /**
     * Set on each resume and cleared by the first camera change after mapInitialize.
     */
    Boolean justOnce = false;
    /**
     * showSettings shows its dialog only while this is false.
     */
    boolean user_notified = false;
    Context cntxt;
    /**
     * Set on the background thread by a failed read and consumed by the next onPostExecute that
     * runs while not paused, which then skips redrawing the map.
     */
    Boolean failedRead = false;
    LatLng currentLocation;
    /**
     * Anchor for the distance check in onLocationChanged; replaced whenever a new list is
     * requested from there.
     */
    Location startLocation;
    /**
     * Reset on each resume so the first location reading afterwards starts a list request and
     * becomes the new anchor.
     */
    private boolean startLocationKnown = false;
    FollowMeLocationSource followMeLocationSource;
    ListTask task;
    /**
     * Parsed masjids in server order, one map of string fields per entry; cleared and refilled by
     * each onPostExecute that runs while not paused.
     */
    private ArrayList<HashMap<String,String>> masjidList;
    /**
     * Kept parallel to masjidList by index, holding the ids and titles.
     */
    private List<String> array_masjid_id = new ArrayList<>(0);
    private List<String> array_masjid_title = new ArrayList<>(0);
    /**
     * Last list request URL, rebuilt on every location reading.
     */
    String url = "";
    Bus mBus;
    MyApplication mApplication;


    @Override
    public void onCreate(Bundle savedInstanceState) {

        Log.d("Masjidi", "FLOW GMAPS ACTIVITY CREATED");
        super.onCreate(savedInstanceState);

        cntxt = this;

        // Access the Bus Object
        mApplication = (MyApplication)this.getApplicationContext();
        mBus = mApplication.getBusInstance();
        // Must follow the cntxt assignment, because the constructor reads cntxt to get the
        // LocationManager.
        followMeLocationSource = new FollowMeLocationSource();
        permissionHelper = PermissionHelper.getInstance(this);

        getWindow().setBackgroundDrawableResource(R.drawable.background_image);
        setContentView(R.layout.layout_travel_map);
        masjidList = new ArrayList<>();
        prefs = getSharedPreferences("com.alledor.masjidi", MODE_PRIVATE);
        progressBarMap = findViewById(R.id.progressBar_travelmap);
        urls = new URLS(this, "TravelMapActivity");
    }

    @Override
    public void onResume() {

        Log.d("Masjidi", "FLOW GMAPS ACTIVITY RESUMED");
        super.onResume();

        // Register the Bus
        mBus.register(this);

        // These resets must come before locUpdate, since onPostExecute ignores any result that
        // arrives while paused is still true.
        startLocationKnown = false;
        paused = false;
        justOnce = true;
        // The screen stays on only while the activity is in the foreground; onPause clears the
        // flag.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        FlurryAgent.logEvent("Event_Travel_Mode");
        // The provider must be picked before the map activates this source, because activate uses
        // bestAvailableProvider as it stands at that moment.
        followMeLocationSource.getBestAvailableProvider();
        // locUpdate is what calls getLocation, which also registers network and GPS updates with
        // this source.
        locUpdate();
    }
    @Override
    public void onPause() {

        Log.d("Masjidi", "FLOW GMAPS ACTIVITY PAUSED");
        // Set first so any ListTask finishing after this point leaves the list and the map
        // untouched.
        paused = true;

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // The location layer and its updates stop while paused; getLocation turns the layer on
            // again on resume.
            if(mMap != null)
                mMap.setMyLocationEnabled(false);
        }

        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onPause();

        // UnRegister the Bus
        mBus.unregister(this);
    }

    @Override
    public void onDestroy() {

        Log.d("Masjidi", "FLOW GMAPS ACTIVITY DESTROYED");
        super.onDestroy();
    }

    /**
     * Starts a list request only when a last known location exists; otherwise nothing is fetched
     * until onLocationChanged delivers the first reading. onRefresh and onPermissionGranted also
     * call it.
     */
    private void locUpdate() {

        Log.d("Masjidi", "FLOW GMAPS ACTIVITY LOCUPDATE");

        if (followMeLocationSource != null) {
            Location lastLocation = followMeLocationSource.getLocation();

            if (lastLocation != null) {
                latitude = lastLocation.getLatitude();
                longitude = lastLocation.getLongitude();
                currentLocation = new LatLng(latitude, longitude);
                Log.d("Masjidi", "got loc, no more listening.");
                // The same URL is kept in url, which every later location reading overwrites.
                url = urls.getListUrl(latitude, longitude, "20");
                task = new ListTask(latitude, longitude, url);
                task.execute(new Void[]{null});
            }
        }
    }

    /**
     * Keeps the map only when fine location is granted; the source is installed before the
     * location layer is enabled, so the layer is driven by FollowMeLocationSource instead of the
     * map's own provider.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            mMap = googleMap;
            if (mMap != null) {
                mMap.setLocationSource(followMeLocationSource);
            }
            mMap.setMyLocationEnabled(true);
            // A list that arrived before the map was ready is drawn now.
            if (!masjidList.isEmpty())
                setUpMap();
        }
        else {
            // requestPermissions returns before the user answers, so the check that follows sees
            // the permission as it was when the request was made; the answer arrives in
            // onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 456);
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                mMap = googleMap;
                if (mMap != null) {
                    mMap.setLocationSource(followMeLocationSource);
                }
                mMap.setMyLocationEnabled(true);
            }
        }
    }

    /**
     * Installs the info window adapter and the marker and camera listeners; setUpMap calls it
     * before every marker refresh, so each call replaces the previous listeners.
     */
    private void mapInitialize() {

        Log.d("Masjidi", "FLOW GMAPS ACTIVITY MAPINITIALIZE");
        mMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
            // Returning null here keeps the default window frame and fills it with the view from
            // getInfoContents.
            @Override
            public View getInfoWindow(Marker marker) {
                return null;
            }

            @Override
            public View getInfoContents(Marker marker) {
                // A new view is inflated each time a window opens, and its text comes from
                // info_window rather than from the marker itself.
                View myContentView = getLayoutInflater().inflate(
                        R.layout.layout_info_window, null);
                TextView masjidName = myContentView.findViewById(R.id.title);
                TextView distance = myContentView.findViewById(R.id.distance);
                TextView address_1 = myContentView.findViewById(R.id.address1);
                TextView address_2 = myContentView.findViewById(R.id.address2);
                TextView phoneNumber = myContentView.findViewById(R.id.phone);
                TextView webSite = myContentView.findViewById(R.id.web);
                TextView fajr_time = myContentView.findViewById(R.id.iw_fajr_time);
                TextView zuhr_time = myContentView.findViewById(R.id.iw_dhuhr_time);
                TextView asr_time = myContentView.findViewById(R.id.iw_asr_time);
                TextView maghrib_time = myContentView.findViewById(R.id.iw_maghrib_time);
                TextView isha_time = myContentView.findViewById(R.id.iw_isha_time);
                TextView jumma_azan_1 = myContentView.findViewById(R.id.iw_j1_azan);
                TextView jumma_iqama_1 = myContentView.findViewById(R.id.iw_j1_iqamah);
                TextView jumma_azan_2 = myContentView.findViewById(R.id.iw_j2_azan);
                TextView jumma_iqama_2 = myContentView.findViewById(R.id.iw_j2_iqamah);
                TableLayout tableLayout = myContentView.findViewById(R.id.prayerTable);

                // Phone and web URL are read from the shared preferences under the masjid_id plus
                // a field name, separately from info_window; a missing key gives an empty string.
                current_phone = prefs.getString(marker.getTitle() + "phone_number", "");
                current_url = prefs.getString(marker.getTitle() + "web_url", "");
                // Every info_window key is a field name followed by the masjid_id. The marker title
                // holds that id, so "title" + "17" finds the title of masjid 17.
                masjidName.setText(info_window.get("title" + marker.getTitle()));
                distance.setText(info_window.get("distance" + marker.getTitle()));
                address_1.setText(info_window.get("address1" + marker.getTitle()));
                address_2.setText(info_window.get("address2" + marker.getTitle()));
                phoneNumber.setText(info_window.get("phone_number" + marker.getTitle()));
                webSite.setText(info_window.get("web_url" + marker.getTitle()));

                // A supported value of a single space marks a masjid whose server flag was not 1,
                // and the whole prayer table is hidden for it.
                if (info_window.get("supported" + marker.getTitle()).equals(" ")) {
                    tableLayout.setVisibility(View.GONE);
                } else {
                    Log.d("Masjidi", "GMAPS ACTIVITY MARKERS FAJR INFO INSIDE " + info_window.get("fajr_iqama_time"));
                    // An empty string from the server shows as N/A; because of the fallbacks in
                    // onPostExecute, a missing iqamah shows the start time and a missing jumma
                    // time shows a blank space.
                    if (info_window.get("fajr_iqama_time" + marker.getTitle()).equals(""))
                        fajr_time.setText("N/A");
                    else
                        fajr_time.setText(info_window.get("fajr_iqama_time" + marker.getTitle()));
                    if (info_window.get("zuhr_iqama_time" + marker.getTitle()).equals(""))
                        zuhr_time.setText("N/A");
                    else
                        zuhr_time.setText(info_window.get("zuhr_iqama_time" + marker.getTitle()));
                    if (info_window.get("asr_iqama_time" + marker.getTitle()).equals(""))
                        asr_time.setText("N/A");
                    else
                        asr_time.setText(info_window.get("asr_iqama_time" + marker.getTitle()));
                    // Maghrib has no iqamah fallback: the start time is stored under this key
                    // directly.
                    if (info_window.get("magrib_start_time" + marker.getTitle()).equals(""))
                        maghrib_time.setText("N/A");
                    else
                        maghrib_time.setText(info_window.get("magrib_start_time" + marker.getTitle()));

                    if (info_window.get("isha_iqama_time" + marker.getTitle()).equals(""))
                        isha_time.setText("N/A");
                    else
                        isha_time.setText(info_window.get("isha_iqama_time" + marker.getTitle()));
                    if (info_window.get("jumma1_azan" + marker.getTitle()).equals(""))
                        jumma_azan_1.setText("N/A");
                    else
                        jumma_azan_1.setText(info_window.get("jumma1_azan" + marker.getTitle()));
                    if (info_window.get("jumma1_iqama" + marker.getTitle()).equals(""))
                        jumma_iqama_1.setText("N/A");
                    else
                        jumma_iqama_1.setText(info_window.get("jumma1_iqama" + marker.getTitle()));
                    if (info_window.get("jumma2_azan" + marker.getTitle()).equals(""))
                        jumma_azan_2.setText("N/A");
                    else
                        jumma_azan_2.setText(info_window.get("jumma2_azan" + marker.getTitle()));
                    if (info_window.get("jumma2_iqama" + marker.getTitle()).equals(""))
                        jumma_iqama_2.setText("N/A");
                    else
                        jumma_iqama_2.setText(info_window.get("jumma2_iqama" + marker.getTitle()));
                }
                return myContentView;
            }
        });
        mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {

                // Remembers the tapped marker and tints the content view's background with the
                // accent colour.
                currentMarker = marker;
                getWindow().getDecorView().findViewById(android.R.id.content).setBackgroundColor(getResources().getColor(R.color.accent));

                // Returning false keeps the map's default handling, which centres the marker and
                // opens its info window.
                return false;
            }
        });
        mMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {

            @Override
            public void onCameraChange(CameraPosition cameraPosition) {
                // Runs only once: the first camera change clears justOnce and then detaches this
                // listener, so later camera moves are not seen.
                if (justOnce)
                    justOnce = false;
                mMap.setOnCameraChangeListener(null);
            }
        });
    }

    /**
     * When no map is held yet, getMapAsync asks for it and onMapReady draws the list once the map
     * arrives and the list is non-empty; a map already held is redrawn at once.
     */
    private void setUpMapIfNeeded() {

        Log.d("Masjidi", "FLOW GMAPS ACTIVITY SETUPIFNEEDED");
        if (mMap == null) {
            ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map_travel)).getMapAsync(this);

            if (mMap != null) {
                setUpMap();
            }
        }
        else
            setUpMap();
    }

    /**
     * Markers and camera are set right away, then the camera is fitted again after the next layout
     * pass of the map view.
     */
    private void setUpMap() {

        Log.d("Masjidi", "FLOW GMAPS ACTIVITY SETUP");

        mapInitialize();
        addMarkersToMap();

        final View mapView = getSupportFragmentManager().findFragmentById(R.id.map_travel).getView();
        // When the observer is no longer alive, the camera is fitted only by the call inside
        // addMarkersToMap.
        if (mapView.getViewTreeObserver().isAlive()) {
            mapView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {

                    Log.d("Masjidi", "FLOW GMAPS ACTIVITY ONGLOBAL");
                    moveCamera();
                    // Removed after the first call so later layouts do not refit the camera over
                    // the user's panning.
                    mapView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            });
        }
    }

    /**
     * Fits the camera to every entry in masjidList, including entries with masjid_id 0 that get no
     * marker, using the full display size and 50 pixels of padding.
     */
    private void moveCamera() {

        Log.d("Masjidi", "FLOW GMAPS ACTIVITY MOVECAM + size" + masjidList.size());
        // For entries at 40.0,-74.0 and 40.1,-73.9 the builder yields bounds with south-west
        // corner 40.0,-74.0 and north-east corner 40.1,-73.9.
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        // masjidList may be empty; building bounds without any point would throw, so the camera is left as it is then

        for (HashMap<String, String> currentMasjid : masjidList) {
            // parseDouble throws on a missing or non-numeric coordinate, and nothing here catches
            // it.
            builder.include(new LatLng(Double.parseDouble(currentMasjid.get("latitude")),
                    Double.parseDouble(currentMasjid.get("longitude"))));
        }
        LatLngBounds mapBounds = masjidList.isEmpty() ? null : builder.build();
        if (mapBounds != null) {
            Log.d("Masjidi", "FLOW GMAPS ACTIVITY MOVE CAMERA INSIDE NOT NULL BOUNDS");
            Display display = getWindowManager().getDefaultDisplay();
            // Passing an explicit size lets newLatLngBounds be used even before the map view has
            // been laid out.
            int width = display.getWidth();
            int height = display.getHeight();
            mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(mapBounds, width,
                    height, 50));
        }
    }

    /**
     * Rebuilds info_window and all markers from masjidList; entries with masjid_id 0 are skipped,
     * because onPostExecute stores no address or supported flag for them.
     */
    private void addMarkersToMap() {

        Log.d("Masjidi", "FLOW GMAPS ACTIVITY ADD MARKERS");
        int res_id;
        info_window = new HashMap<>();

        mMap.clear();
        // clearing the map ensures no markers remain in case map is being updated due to a new location. it also updates markers with any new info

        for (HashMap<String, String> currentMasjid : masjidList) {

            if (!(currentMasjid.get("masjid_id").equals("0"))) {

                // A supported value of a single space picks the unsupported icon, and any other
                // value the normal one.
                if (currentMasjid.get("supported").equals(" "))
                    res_id = R.drawable.unsupported_mrk;
                else
                    res_id = R.drawable.mrk;

                // Duplicate masjid_id values overwrite each other's entries here while still
                // getting separate markers.
                info_window.put("title" + currentMasjid.get("masjid_id"), currentMasjid.get("title"));
                info_window.put("distance" + currentMasjid.get("masjid_id"), currentMasjid.get("distance"));
                info_window.put("address1" + currentMasjid.get("masjid_id"), currentMasjid.get("address1"));
                info_window.put("address2" + currentMasjid.get("masjid_id"), currentMasjid.get("address2"));
                info_window.put("phone_number" + currentMasjid.get("masjid_id"), currentMasjid.get("phone_number"));
                info_window.put("web_url" + currentMasjid.get("masjid_id"), currentMasjid.get("web_url"));
                info_window.put("supported" + currentMasjid.get("masjid_id"), currentMasjid.get("supported"));
                info_window.put("fajr_iqama_time" + currentMasjid.get("masjid_id"), currentMasjid.get("fajr_iqama_time"));
                info_window.put("zuhr_iqama_time" + currentMasjid.get("masjid_id"), currentMasjid.get("zuhr_iqama_time"));
                info_window.put("asr_iqama_time" + currentMasjid.get("masjid_id"), currentMasjid.get("asr_iqama_time"));
                info_window.put("magrib_start_time" + currentMasjid.get("masjid_id"), currentMasjid.get("magrib_start_time"));
                info_window.put("isha_iqama_time" + currentMasjid.get("masjid_id"), currentMasjid.get("isha_iqama_time"));
                info_window.put("jumma1_azan" + currentMasjid.get("masjid_id"), currentMasjid.get("jumma1_azan"));
                info_window.put("jumma1_iqama" + currentMasjid.get("masjid_id"), currentMasjid.get("jumma1_iqama"));
                info_window.put("jumma2_azan" + currentMasjid.get("masjid_id"), currentMasjid.get("jumma2_azan"));
                info_window.put("jumma2_iqama" + currentMasjid.get("masjid_id"), currentMasjid.get("jumma2_iqama"));

                // The marker title carries the masjid_id, which the info window adapter and the
                // preference lookups use as their key.
                mMap.addMarker(new MarkerOptions()
                        .position(new LatLng(Double.parseDouble(currentMasjid.get("latitude")), Double.parseDouble(currentMasjid.get("longitude"))))
                        .title(currentMasjid.get("masjid_id"))
                        .icon(BitmapDescriptorFactory.fromResource(res_id)));
            }
        }
        Log.d("Masjidi", "FLOW GMAPS ACTIVITY MARKER");
        // The camera is fitted now and again after layout in setUpMap.
        moveCamera();
    }

    /**
     * Refresh events come from onProviderEnabled through the bus; since the bus is registered only
     * between onResume and onPause, they are handled only while the activity is in the foreground.
     */
    @Subscribe
    public void onRefresh(Refresh event) {

        // Reload the location when the Bus asks for a refresh
        if (event.getStatus()) {
            locUpdate();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results are handed to permissionHelper, which was created with this activity as its
        // callback in onCreate.
        permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onPermissionPreGranted(String permissionName) {

    }

        @Override
    public void onPermissionGranted(String[] permissionName) {
        // A grant retries locUpdate, so the list is fetched once the location can be read.
        locUpdate();
    }

    @Override
    public void onPermissionNeedExplanation(String permissionName) {

    }

    @Override
    public void onPermissionReallyDeclined(String permissionName) {

        // Both kinds of decline show the same dialog, whose button asks again through
        // requestAfterExplanation.
        showAlertDialog("Access to Location", "We need your location to get Masajid listings.", Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @Override
    public void onNoPermissionNeeded() {

    }
    @Override
    public void onPermissionDeclined(String[] permissionName) {

        showAlertDialog("Access to Location", "We need your location to get Masajid listings.", Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /**
     * The only button re-requests the given permission; closing the dialog any other way does
     * nothing more.
     */
    private void showAlertDialog(String title, String msg, final String permission)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(TravelMapActivity.this);
        builder.setTitle(title);
        builder.setMessage(msg);

        builder.setPositiveButton("Request", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                permissionHelper.requestAfterExplanation(permission);
            }
        });
        builder.create().show();
    }

    /**
     * Serves both as the map's location source and as the LocationManager listener, so each
     * reading moves the map's location dot and drives list refreshes. Updates can be registered
     * from activate and from getLocation with this same listener.
     */
    private class FollowMeLocationSource implements LocationSource, LocationListener {

        private OnLocationChangedListener mListener;
        private LocationManager locationManager;
        private final Criteria criteria = new Criteria();
        private String bestAvailableProvider;

        private FollowMeLocationSource() {

            this.locationManager = (LocationManager) cntxt.getSystemService(LOCATION_SERVICE);
            // Fine accuracy at low power with altitude, bearing and speed, cost allowed;
            // getBestProvider weighs these when it picks a provider.
            criteria.setAccuracy(Criteria.ACCURACY_FINE);
            criteria.setPowerRequirement(Criteria.POWER_LOW);
            criteria.setAltitudeRequired(true);
            criteria.setBearingRequired(true);
            criteria.setSpeedRequired(true);
            criteria.setCostAllowed(true);
        }

        /* Updates the best available location provider for the criteria. */
        private void getBestAvailableProvider() {

            // Only enabled providers are considered; with none enabled this is null and activate
            // registers nothing.
            bestAvailableProvider = locationManager.getBestProvider(criteria, true);
        }

        /* Activates this provider. This provider will notify the supplied listener
         * periodically, until you call deactivate().
         */
        @Override
        public void activate(OnLocationChangedListener listener) {

            // The map's listener is kept so onLocationChanged can forward readings to the location
            // layer until deactivate clears it.
            mListener = listener;
            String provider = bestAvailableProvider;
            if (ContextCompat.checkSelfPermission(cntxt, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(getParent(),
                        new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                        123);
            }
            if (provider != null) {
                // Updates come at most every 1000 ms and only after at least 1 metre of movement.
                locationManager.requestLocationUpdates(provider, 1000, 1, this);
            }
        }

        /* Deactivates the this provider. No further updates to the location listener */
        @Override
        public void deactivate() {

            // removeUpdates also drops the network and GPS registrations made in getLocation,
            // since they all use this listener.
            locationManager.removeUpdates(this);
            mListener = null;
        }

        @Override
        public void onLocationChanged(Location location) {

            // Readings are forwarded to the map only while the map has this source active.
            if (mListener != null) {
                mListener.onLocationChanged(location);
            }

            // url is rebuilt from every reading, so a later list request uses the newest position.
            url = urls.getListUrl(location.getLatitude(), location.getLongitude(), "20");
            currentLocation = new LatLng(location.getLatitude(), location.getLongitude());

            if (mMap != null) {
                Log.d("Masjidi", "FLOW GMAPS ACTIVITY MOVECAM CHANGED LOC");
                mMap.animateCamera(CameraUpdateFactory.newLatLng(new LatLng(location.getLatitude(), location.getLongitude())));
            }

            // On the first reading after a resume the anchor becomes this location, so the
            // distance check below measures 0 and no second request starts.
            if (!startLocationKnown) {
                Log.d("Masjidi", "HERE KNOWN LOC");
                startLocationKnown = true;
                startLocation = location;
                // The ListTask constructor keeps only the URL; the latitude and longitude passed
                // here are not used.
                task = new ListTask(latitude, longitude, url);
                task.execute(new Void[]{null});
            }
            Log.d("Masjidi", "Location traversed"+(int)location.distanceTo(startLocation));
            // 8046 metres is about 5 miles: a reading 8100 m from the anchor starts a new request
            // and becomes the anchor, while one 8000 m away does not.
            if((int)location.distanceTo(startLocation) >= 8046)
            {
                startLocation = location;
                task = new ListTask(latitude, longitude, url);
                task.execute(new Void[]{null});
            }
        }

        public void onStatusChanged(String s, int i, Bundle bundle) {
        }

        @Override
        public void onProviderEnabled(String s) {
            // Enabling any provider posts a Refresh, which onRefresh turns into a new locUpdate.
            mBus.post(new Refresh(true));
        }

        public void onProviderDisabled(String s) {
        }

        /**
         * Returns the last known network location, or the GPS one if the network had none, and
         * registers this listener for updates from each provider it queries; returns null when
         * neither provider is enabled, fine location is not granted or a call throws.
         */
        public Location getLocation() {

            Location location = null;
            try {
                locationManager = (LocationManager) cntxt.getSystemService(LOCATION_SERVICE);

                // getting GPS status
                boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

                Log.d("Masjidi", "MyLoc : isGPSEnabled=" + isGPSEnabled);

                // getting network status
                boolean isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

                Log.d("Masjidi", "MyLoc :  isNetworkEnabled=" + isNetworkEnabled);

                // With both providers off the user is offered the location settings and null is
                // returned.
                if (!isGPSEnabled && !isNetworkEnabled) {
                    showSettings();
                } else {
                    if (ContextCompat.checkSelfPermission(cntxt, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                        if (mMap != null) {
                            // Enabling the layer here makes the map activate this source if it is
                            // not already active.
                            mMap.setMyLocationEnabled(true);
                        }
                        // try the network provider first, GPS only if that gave no location
                        if (isNetworkEnabled) {
                            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 1, this);
                            Log.d("Masjidi", "MyLoc: Network");
                            if (locationManager != null) {
                                // getLastKnownLocation returns a cached reading, which may be old,
                                // or null when the provider has none.
                                location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

                                if (location != null) {
                                    latitude = location.getLatitude();
                                    longitude = location.getLongitude();
                                }
                            }
                        }
                        if (isGPSEnabled && location == null) {
                            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 1, this);
                            Log.d("Masjidi", "MyLoc: GPS Enabled");
                            if (locationManager != null) {
                                location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                                if (location != null) {
                                    latitude = location.getLatitude();
                                    longitude = location.getLongitude();
                                }
                            }
                        }
                    }
                }

            } catch (Exception e) {
                // Any failure, such as a SecurityException, is only printed, and whatever location
                // was found so far is returned.
                e.printStackTrace();
            }
            if (location != null) {
                Log.d("Masjidi", "MyLoc: lat " + String.valueOf(location.getLatitude()) + " Long " + String.valueOf(location.getLongitude()));
            }
            return location;
        }

        /**
         * Offers to open the system location settings; both buttons reset user_notified, and only
         * the positive one leaves for the settings screen.
         */
        private void showSettings() {

            if (!user_notified) {
                android.app.AlertDialog.Builder dialog = new android.app.AlertDialog.Builder(cntxt);
                dialog.setMessage(cntxt.getResources().getString(R.string.gps_network_not_enabled));
                dialog.setPositiveButton(cntxt.getResources().getString(R.string.open_location_settings), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int which) {
                        dialogInterface.cancel();
                        user_notified = false;
                        openSettings();
                    }
                });
                dialog.setNegativeButton(cntxt.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int which) {
                        user_notified = false;
                        dialogInterface.cancel();
                    }
                });
                dialog.show();
            }
        }

        private void openSettings() {
            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            cntxt.startActivity(intent);
        }
    }

    /**
     * Fetches one JSON list in the background and, back on the main thread, parses it into
     * masjidList and redraws the map. Each request makes a new task, and an earlier one still
     * running is not cancelled, so results are applied in the order the tasks finish.
     */
    private class ListTask extends AsyncTask<Void, Void, String> {
        private String myURL;
        public ListTask(double latP, double lonP, String url) {
            myURL = url;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The bar is hidden again only by an onPostExecute that runs while not paused.
            progressBarMap.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(Void... unused) {

            Log.d("Masjidi", "FLOW GMAPS ACTIVITY HTTP");
            String result = null;
            HttpParams httpParams = new BasicHttpParams();
            httpParams.setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
            // Allows 5 s to connect and 6 s per read; TCP_NODELAY sends the request without
            // waiting to batch small packets.
            HttpConnectionParams.setConnectionTimeout(httpParams, 5000);
            HttpConnectionParams.setTcpNoDelay(httpParams, true);
            HttpConnectionParams.setSoTimeout(httpParams, 6000);

            HttpClient client = new DefaultHttpClient(httpParams);

            try {
                HttpGet request = new HttpGet(myURL);
                HttpResponse response = client.execute(request);
                StatusLine status = response.getStatusLine();
                // Any status other than 200 closes the body and becomes an IOException, so it is
                // handled like a network failure below.
                if (status.getStatusCode() != HttpStatus.SC_OK) {
                    response.getEntity().getContent().close();
                    throw new IOException(status.getReasonPhrase());
                }
                ByteArrayOutputStream ostream = new ByteArrayOutputStream();
                response.getEntity().writeTo(ostream);
                result = ostream.toString();
                ostream.close();
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
                Log.e(ListTask.class.toString(), "Activity 2 Failed to read server feed. " + myURL);
                failedRead = true;
                Log.e("Masjidi", "FLOW GMAPS ACTIVITY FAILED HTTP");
            }
            // Releases the client's connections once the request is done.
            client.getConnectionManager().shutdown();
            // null on any failure.
            return result;
        }

        @Override
        protected void onPostExecute(String listJson) {

            Log.d("Masjidi", "FLOW GMAPS ACTIVITY POSTEXEC");

            // While paused nothing is touched, including the progress bar, and failedRead keeps
            // its value.
            if (!paused) {
                progressBarMap.setVisibility(View.INVISIBLE);
                String masjid_id = "";
                // The old list is cleared before parsing, so a failed read or a parse error leaves
                // it empty or only partly filled.
                masjidList.clear();
                array_masjid_id.clear();
                array_masjid_title.clear();
                HashMap<String, String> map;
                try {
                    // A null or non-array body throws here and is caught below, leaving the list
                    // empty.
                    JSONArray masjidListArray = new JSONArray(listJson);
                    if (masjidListArray.length() == 0) {
                        Toast.makeText(cntxt, "No masajid found within 20 miles.", Toast.LENGTH_SHORT).show();
                    }

                    for (int i = 0; i < masjidListArray.length(); ++i) {
                        JSONObject masjidObject = masjidListArray.getJSONObject(i);
                        // getString throws when a key is absent, which ends the loop and keeps
                        // only the entries parsed so far.
                        masjid_id = masjidObject.getString("masjid_id");
                        array_masjid_id.add(i, masjidObject.getString("masjid_id"));
                        array_masjid_title.add(i, masjidObject.getString("title"));
                        map = new HashMap<>();
                        map.put("masjid_id", masjidObject.getString("masjid_id"));
                        map.put("title", masjidObject.getString("title"));
                        map.put("latitude", masjidObject.getString("latitude"));
                        map.put("longitude", masjidObject.getString("longitude"));
                        // A distance of 3.2 is stored as "3.2 miles"; entries with id 0 keep only
                        // id, title, coordinates, distance and the prayer fields.
                        map.put("distance", masjidObject.getString("distance")+ " miles");
                        if (!masjid_id.equals("0")) {
                            map.put("address1", masjidObject.getString("address"));
                            map.put("address2", masjidObject.getString("city") + ", " + masjidObject.getString("state") + " " + masjidObject.getString("zip"));
                            map.put("phone_number", masjidObject.getString("phone_number"));
                            map.put("web_url", masjidObject.getString("web_url"));
                            map.put("distance", masjidObject.getString("distance")+ " miles");
                            // A supported flag of 1 becomes the label text; any other value
                            // becomes a single space, which the marker icon and the info window
                            // treat as unsupported.
                            if(masjidObject.getString("supported").equals("1"))
                                map.put("supported", "Iqamah Times Available");
                            else
                                map.put("supported", " ");
                        }
                        // getString returns the text "null" for a JSON null, so a missing iqamah
                        // time falls back to that prayer's start time.
                        if(masjidObject.getString("fajr_iqama_time").equals("null"))
                            map.put("fajr_iqama_time", masjidObject.getString("fajr_start_time"));
                        else
                            map.put("fajr_iqama_time", masjidObject.getString("fajr_iqama_time"));

                        if(masjidObject.getString("zuhr_iqama_time").equals("null"))
                            map.put("zuhr_iqama_time", masjidObject.getString("zuhr_start_time"));
                        else
                            map.put("zuhr_iqama_time", masjidObject.getString("zuhr_iqama_time"));

                        if(masjidObject.getString("asr_iqama_time").equals("null"))
                            map.put("asr_iqama_time", masjidObject.getString("asr_start_time"));
                        else
                            map.put("asr_iqama_time", masjidObject.getString("asr_iqama_time"));

                        map.put("magrib_start_time", masjidObject.getString("magrib_start_time"));

                        if(masjidObject.getString("isha_iqama_time").equals("null"))
                            map.put("isha_iqama_time", masjidObject.getString("isha_start_time"));
                        else
                            map.put("isha_iqama_time", masjidObject.getString("isha_iqama_time"));

                        // Missing jumma times become a single space, which the info window prints
                        // as a blank rather than N/A.
                        if(masjidObject.getString("jumma1_azan").equals("null"))
                            map.put("jumma1_azan", " ");
                        else
                            map.put("jumma1_azan", masjidObject.getString("jumma1_azan"));

                        if(masjidObject.getString("jumma1_iqama").equals("null"))
                            map.put("jumma1_iqama", " ");
                        else
                            map.put("jumma1_iqama", masjidObject.getString("jumma1_iqama"));

                        if(masjidObject.getString("jumma2_azan").equals("null"))
                            map.put("jumma2_azan", " ");
                        else
                            map.put("jumma2_azan", masjidObject.getString("jumma2_azan"));

                        if(masjidObject.getString("jumma2_iqama").equals("null"))
                            map.put("jumma2_iqama", " ");
                        else
                            map.put("jumma2_iqama", masjidObject.getString("jumma2_iqama"));

                        masjidList.add(map);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // After a failed read the existing markers stay on the map even though masjidList
                // is now empty, and the flag is cleared for the next request.
                if(!failedRead)
                    setUpMapIfNeeded();
                else
                    failedRead = false;
            }
        }
    }
}
