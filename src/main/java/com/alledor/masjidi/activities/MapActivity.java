/*
 * Shows one masjid's details and a map marking both the masjid and the device, with shortcuts for
 * directions and for saving the masjid to the phone's contacts. onCreate reads the masjid as JSON
 * from shared preferences under "Masjid" plus the id passed in the intent, fills the text views
 * and wires the click handlers, while the map itself arrives later through onMapReady. Location
 * moves from MyLocation into the latitude and longitude fields in locUpdate, and updateMap turns
 * those plus the masjid's coordinate strings into markers, a circle and a camera move that frames
 * both points. The directions handlers act only after updateMap has set currentPos, and the
 * contacts flow runs dialog, permission check, duplicate lookup, then insert.
 */
package com.alledor.masjidi.activities;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.crashlytics.android.Crashlytics;
import com.fastaccess.permission.base.PermissionHelper;
import com.fastaccess.permission.base.callback.OnPermissionCallback;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.alledor.masjidi.MyLocation;
import com.alledor.masjidi.R;
import com.alledor.masjidi.rest.model.Masjid;
import com.alledor.masjidi.utils.AddToContacts;

import java.util.HashMap;

/**
 * Implements OnPermissionCallback so PermissionHelper reports the location permission outcome
 * here, and OnMapReadyCallback so getMapAsync can hand the map to onMapReady.
 */
public class MapActivity extends AppCompatActivity implements OnPermissionCallback, OnMapReadyCallback {

    /**
     * These fields are filled by ButterKnife.bind in onCreate through MapActivity_ViewBinding, so
     * none of them may be touched before that call.
     */
    @BindView(R.id.title_map)
    TextView tvTitle;
    @BindView(R.id.email_map)
    TextView tvEmail;
    @BindView(R.id.address1_map)
    TextView tvAdd1;
    @BindView(R.id.address2_map)
    TextView tvAdd2;
    @BindView(R.id.phone_map)
    TextView tvPhone;
    @BindView(R.id.web_map)
    TextView tvWeb;
    @BindView(R.id.contact_iv)
    ImageView add_cont;
    @BindView(R.id.dir_iv)
    ImageView dir_iv;
    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    /**
     * Device coordinates from the last fix taken in locUpdate; they stay 0 until a fix arrives, so
     * a map drawn before then puts the user marker at 0,0.
     */
    double latitude = 0, longitude = 0;
    /**
     * currentMarker records the last tapped marker; me is the user's marker, whose info window the
     * one-shot camera listener opens.
     */
    Marker currentMarker, me;
    /**
     * Set only in updateMap; the directions handlers read null as no position yet and do nothing.
     */
    LatLng currentPos;
    /**
     * Masjid coordinates kept as the stored strings and pasted unchanged into the directions URL
     * as the destination.
     */
    String masLat, masLng;
    private GoogleMap mMap;
    PermissionHelper permissionHelper;
    Masjid masjid;
    private String title = "";
    /**
     * Copied from the masjid in onCreate and parsed with Double.parseDouble in updateMap and
     * markIt, so a non-numeric value throws NumberFormatException there.
     */
    private String latitude_string = "";
    private String longitude_string = "";
    /**
     * Snapshot of masjid fields handed to AddToContacts; contact_num is also the key for the
     * duplicate check in contactExists.
     */
    private String contact_name = "", contact_street = "", contact_city = "", contact_state = "", contact_zip = "", contact_num = "",contact_email = "";
    /**
     * Created at the end of onCreate, asked for a fix on every resume, and told to stop using GPS
     * on every pause.
     */
    MyLocation mGPS;

    SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d("Masjidi", "Map Activity: onCreate");
        super.onCreate(savedInstanceState);
        // The same private preferences file holds the serialized masjids and the ping flag cleared
        // further down.
        prefs = getSharedPreferences("com.alledor.masjidi", Context.MODE_PRIVATE);

        Bundle extra = getIntent().getExtras();
        if (extra != null) {
            // The id picks the preferences key, e.g. id 42 reads "Masjid42"; a missing key yields
            // "" and Gson returns null for empty input.
            String masjid_id = extra.getString("com.alledor.masjidifragment_masjid_id");
                Gson gson = new Gson();
                String masjidJson = prefs.getString("Masjid" + masjid_id, "");
                Log.e("Laun", "jsonnn " + masjidJson);
                masjid = gson.fromJson(masjidJson, Masjid.class);
                if(masjid == null)
                    Log.e("Laun","NULLLLL");
        }
        // Without the masjid's saved details there is nothing to show, so the screen closes.
        if (masjid == null) {
            finish();
            return;
        }

        setContentView(R.layout.layout_map_activity);
        permissionHelper = PermissionHelper.getInstance(this);
        Log.d("MapActivity", "About to Bind with ButterKnife:" + this);
        // Must come after setContentView, because the binding looks the views up in the inflated
        // layout and fails on any missing id.
        ButterKnife.bind(this);

        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Masjid Settings");
        mToolbar.setBackgroundColor(getResources().getColor(R.color.primary));

        // The map fragment is declared in the layout; getMapAsync calls onMapReady later on the
        // main thread, and that is where the first markers are drawn.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);

        // commit writes synchronously, so the flag is already false on disk before onCreate goes
        // on.
        prefs.edit().putBoolean("com.alledor.masjidiping", false).commit();

        // Attached to later crash reports as custom keys, so a crash can be matched to the masjid
        // being shown.
        Crashlytics.setString("current_masjid", masjid.getMasjid_id());
        Crashlytics.setString("current_lat", masjid.getLatitude());
        Crashlytics.setString("current_lng", masjid.getLongitude());

        title = masjid.getTitle();
        latitude_string = masjid.getLatitude();
        longitude_string = masjid.getLongitude();
        tvTitle.setText(masjid.getTitle());
        tvEmail.setText(masjid.getContact_email());
        tvAdd1.setText(masjid.getAddress());
        // Builds the second address line as city, comma, state, space, zip, e.g. Austin,TX 78701.
        tvAdd2.setText(masjid.getCity() + ","+ masjid.getState()+" "+ masjid.getZip());
        tvPhone.setText(masjid.getPhone_number());
        tvWeb.setText(masjid.getWeb_url());

        masLat = masjid.getLatitude();
        masLng = masjid.getLongitude();
        contact_name = masjid.getTitle();
        contact_street = masjid.getAddress();
        contact_city = masjid.getCity();
        contact_state = masjid.getState();
        contact_zip = masjid.getZip();
        contact_num = masjid.getPhone_number();
        contact_email = masjid.getContact_email();

        dir_iv = (ImageView) findViewById(R.id.dir_iv);
        // Opens a maps URL with the device as saddr and the masjid as daddr, e.g.
        // saddr=10.5,20.25&daddr=10.6,20.3; it does nothing until updateMap has set currentPos,
        // and a failure to start an activity is only printed.
        dir_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentPos != null) {
                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://maps.google.com/maps?" + "saddr="
                                    + currentPos.latitude + "," + currentPos.longitude + "&daddr=" + masLat + "," + masLng));
                    try {
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        // Same directions action as the icon, so tapping the title also opens the route.
        tvTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentPos != null) {
                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://maps.google.com/maps?" + "saddr="
                                    + currentPos.latitude + "," + currentPos.longitude + "&daddr=" + masLat + "," + masLng));
                    try {
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        // Same directions action, on the first address line.
        tvAdd1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentPos != null) {
                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://maps.google.com/maps?" + "saddr="
                                    + currentPos.latitude + "," + currentPos.longitude + "&daddr=" + masLat + "," + masLng));
                    try {
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        // Same directions action, on the city, state and zip line.
        tvAdd2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentPos != null) {
                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://maps.google.com/maps?" + "saddr="
                                    + currentPos.latitude + "," + currentPos.longitude + "&daddr=" + masLat + "," + masLng));
                    try {
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        // A touch listener rather than a click: the icon looks selected only while the finger is
        // down, the dialog opens on ACTION_DOWN, and returning true consumes every event.
        add_cont.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                add_cont.setSelected(event.getAction() == MotionEvent.ACTION_DOWN);
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    addContactYesNoDialog();
                }
                return true;
            }
        });

        // Created last in onCreate; onResume always follows onCreate, so locUpdate finds it set.
        mGPS = new MyLocation(this);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Logged on each resume, so every return to this screen counts again.
        FlurryAgent.logEvent("Event_Masjid_Details");
        // Requests fine location only when it is missing, and the helper reports the outcome
        // through the callback methods below; locUpdate still runs at once and simply does nothing
        // without a fix.
        if (!permissionHelper.isPermissionGranted(Manifest.permission.ACCESS_FINE_LOCATION)) {
            permissionHelper.setForceAccepting(false).request(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        locUpdate();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops location use while the screen is hidden; the next onResume asks for a fresh fix.
        mGPS.stopUsingGPS();
    }

    @Override
    public void onDestroy() {
        Log.w("Masjidi", "APP FLOW DESTROYED");
        super.onDestroy();
    }

    /**
     * Redraws after a new fix: directly when the map is already held, otherwise by asking the
     * fragment for it again so onMapReady draws once it arrives.
     */
    private void redrawMap() {
        if (mMap != null) {
            updateMap();
        } else {
            SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.map);
            mapFragment.getMapAsync(this);
            if (mMap != null) {
                updateMap();
            }
        }
    }

    /**
     * Adds the user marker at the current latitude and longitude plus the masjid circle and
     * marker, then moves the camera to frame both. It runs from onMapReady and from redrawMap, so
     * it can run before any fix, with the 0,0 defaults.
     */
    private void updateMap() {
        LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
        // Each redraw starts from an empty map, so markers and the circle are never doubled.
        mMap.clear();
        // One-shot listener: at the first camera change it opens the user marker's info window,
        // then removes itself.
        mMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {
                me.showInfoWindow();
                mMap.setOnCameraChangeListener(null);
            }
        });

        // Setting currentPos here is what enables the directions handlers.
        currentPos = new LatLng(latitude, longitude);
        me = mMap.addMarker(new MarkerOptions()
                .position(currentPos)
                .title("You are here")
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.you))); // set marker

        boundsBuilder.include(currentPos);
        // Both points go into the bounds so the camera can frame user and masjid together.
        boundsBuilder.include(new LatLng(Double.parseDouble(latitude_string), Double.parseDouble(longitude_string)));
        LatLngBounds bounds = boundsBuilder.build();

        // markIt reads its values under keys that end in the masjid id, e.g. latitude42, so the
        // keys here must use that same suffix.
        HashMap<String, String> infoWindow = new HashMap<>();
        infoWindow.put("title" + masjid.getMasjid_id(), title);
        infoWindow.put("latitude" + masjid.getMasjid_id(), latitude_string);
        infoWindow.put("longitude" + masjid.getMasjid_id(), longitude_string);
        markIt(infoWindow, R.drawable.mrk);

        CameraPosition.Builder positionBuilder = new CameraPosition.Builder();
        positionBuilder.target(currentPos);
        // Tilts the view 30 degrees around the user's position.
        positionBuilder.tilt(30);

        CameraPosition position = positionBuilder.build();
        // Three camera animations are issued in turn; the bounds update goes last, with a 200 by
        // 200 pixel size and 10 pixel padding, so it is the final target requested.
        mMap.animateCamera(CameraUpdateFactory.zoomIn());
        mMap.animateCamera(CameraUpdateFactory
                .newCameraPosition(position));

        mMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 200, 200, 10));


        // Returning false keeps the map's default marker behaviour; the tapped marker is only
        // recorded.
        mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                currentMarker = marker;
                return false;
            }
        });
    }

    /**
     * Draws a 100 metre circle and a marker with icon ic at the coordinate stored in each, and
     * uses mMap directly, so the map must already be ready.
     */
    private void markIt(HashMap<String, String> each, int ic) {


        CircleOptions circleOptions = new CircleOptions();
        circleOptions.center(new LatLng(Double.parseDouble(each.get("latitude" + masjid.getMasjid_id())), Double.parseDouble(each.get("longitude" + masjid.getMasjid_id()))));
        circleOptions.radius(100);
        circleOptions.strokeColor(0x324754FF);
        circleOptions.strokeWidth(0.1f);
        circleOptions.fillColor(0x324754FF);
        Circle circle = mMap.addCircle(circleOptions);
        Log.i("***> geofence", circle.getId());

        mMap.addMarker(new MarkerOptions()
                .position(new LatLng(Double.parseDouble(each.get("latitude" + masjid.getMasjid_id())), Double.parseDouble(each.get("longitude" + masjid.getMasjid_id()))))
                .title(each.get("title" + masjid.getMasjid_id()))
                .icon(BitmapDescriptorFactory.fromResource(ic)));
        Log.d("Masjidi", "infoWindow::" + each.get("title" + masjid.getMasjid_id()) + ": (" + Double.parseDouble(each.get("latitude" + masjid.getMasjid_id())) + "," + Double.parseDouble(each.get("longitude" + masjid.getMasjid_id())) + ")");

    }

    /**
     * Queries PhoneLookup for the number; a number shorter than 7 characters counts as absent
     * without any query, e.g. 12345 returns false. Otherwise it returns true when at least one row
     * matches, and the cursor is closed on every path once the query has run.
     */
    private boolean contactExists(String number) {
        Uri lookupUri;
        Log.d("Masjidi", "Number $" + number + "$" + number.length());
        if (number.length() >= 7) {
            try {
                lookupUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                        Uri.encode(number));
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            String[] mPhoneNumberProjection = {ContactsContract.PhoneLookup._ID, ContactsContract.PhoneLookup.NUMBER, ContactsContract.PhoneLookup.DISPLAY_NAME};
            Cursor cur = getContentResolver().query(lookupUri, mPhoneNumberProjection, null, null, null);
            try {
                if (cur.moveToFirst()) {
                    return true;
                }
            } finally {
                if (cur != null)
                    cur.close();
            }
        }
        return false;
    }

    /**
     * Asks MyLocation for a location; on null nothing changes, otherwise it stores the coordinates
     * and redraws through redrawMap.
     */
    private void locUpdate() {

        Location location = mGPS.getLocation();

        if (location != null) {
            mGPS.gotLocation();
            latitude = location.getLatitude();
            longitude = location.getLongitude();
            redrawMap();
        }
    }

    /**
     * From API 23 (M) both contacts permissions must be granted at runtime, otherwise it asks with
     * code 100123 and onRequestPermissionsResult calls back into this method. Below M it goes
     * straight to the duplicate check and insert.
     */
    private void addNumber() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.WRITE_CONTACTS) == PackageManager.PERMISSION_GRANTED &&
                    checkSelfPermission(Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
                if (!contactExists(contact_num)) {
                    AddToContacts addToContacts = new AddToContacts(this, contact_name, contact_num, contact_email, contact_street, contact_city, contact_state, contact_zip);
                    addToContacts.add(this);
                    Toast.makeText(MapActivity.this, "Masjid details added to contacts.", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(MapActivity.this, "Masjid already in contacts.", Toast.LENGTH_SHORT).show();

                }
            } else {
                requestPermissions(new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS}, 100123);
            }
        } else {
            if (!contactExists(contact_num)) {
                AddToContacts addToContacts = new AddToContacts(this, contact_name, contact_num, contact_email, contact_street, contact_city, contact_state, contact_zip);
                addToContacts.add(this);
                Toast.makeText(MapActivity.this, "Masjid details added to contacts.", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(MapActivity.this, "Masjid already in contacts.", Toast.LENGTH_SHORT).show();

            }
        }

    }

    /**
     * Confirm dialog: OK logs an analytics event and runs addNumber, printing and toasting any
     * exception, and closes in both cases; Cancel only closes.
     */
    private void addContactYesNoDialog() {
        final com.rey.material.app.Dialog dialog = new com.rey.material.app.Dialog(this,
                R.style.SimpleDialogLight);
        dialog.setCancelable(true);
        dialog.setTitle("Add to Contacts");

        dialog.setContentView(R.layout.dialog_contact);
        Button okButton = (Button) dialog.findViewById(R.id.button_contact_ok);
        final Button cancelButton = (Button) dialog.findViewById(R.id.button_contact_cancel);

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    FlurryAgent.logEvent("Event_Masjid_Details_Add_To_Contact");
                    addNumber();
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(MapActivity.this, "Could not add the masjid to contacts.", Toast.LENGTH_SHORT).show();
                }
                dialog.dismiss();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }


    /**
     * Returns true without inflating items, so the toolbar carries only the up arrow.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // The up arrow enabled in onCreate closes this screen.
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only code 100123 belongs to the contacts request in addNumber, and every other code goes
        // to PermissionHelper for location. The retry checks only grantResults[0], but addNumber
        // checks both permissions again itself.
        if (requestCode != 100123) {
            permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
        } else {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                addNumber();
            } else {
                Toast.makeText(this, "Cannot Add Contact, since permission was not granted!!", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onPermissionGranted(@NonNull String[] permissionName) {
    }

    /**
     * Every refusal path shows the same explanation dialog, whose Request button asks once more.
     */
    @Override
    public void onPermissionDeclined(@NonNull String[] permissionName) {
        showAlertDialog("Access to Location", "We need your location to fetch the nearest Masajid listings.", Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /**
     * Location was already allowed, so a fix is fetched straight away.
     */
    @Override
    public void onPermissionPreGranted(@NonNull String permissionName) {
        locUpdate();
    }

    @Override
    public void onPermissionNeedExplanation(@NonNull String permissionName) {
        showAlertDialog("Access to Location", "We need your location to fetch the nearest Masajid listings.", Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @Override
    public void onPermissionReallyDeclined(@NonNull String permissionName) {
        showAlertDialog("Access to Location", "We need your location to fetch the nearest Masajid listings.", Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @Override
    public void onNoPermissionNeeded() {
        showAlertDialog("Access to Location", "We need your location to fetch the nearest Masajid listings.", Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /**
     * There is only a positive button; dismissing the dialog sends no new request.
     */
    private void showAlertDialog(String title, String message, final String permission) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton("Request", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                permissionHelper.requestAfterExplanation(permission);
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Keeps the map and draws at once with whatever coordinates are known, which are still 0,0 if
     * no fix has come in yet.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        updateMap();

    }
}
