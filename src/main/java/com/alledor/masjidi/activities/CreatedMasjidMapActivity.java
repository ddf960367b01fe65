/*
 * Lets the user pick a masjid's location on a Google map and fills in its address from that spot.
 * The masjid arrives as JSON in the "created_masjid" extra, or starts empty. Tapping the map
 * places one draggable marker, and each tap or drag end reverse-geocodes the position into the
 * masjid's address, city, state, zip, country, phone and coordinates. The map is delivered
 * asynchronously, so the setup calls in onCreate mostly skip while googleMap is null, and
 * onMapReady runs them again once it is set. Pressing Up sends the masjid back to
 * CreateMasjidActivity as JSON.
 */
package com.alledor.masjidi.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.alledor.masjidi.R;
import com.alledor.masjidi.rest.model.CreatedMasjid;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class CreatedMasjidMapActivity extends AppCompatActivity implements
		OnMapReadyCallback,
		GoogleMap.OnMyLocationChangeListener,
		GoogleMap.OnMapClickListener,
		GoogleMap.OnMarkerDragListener {

	Toolbar mToolbar;
	/**
	 * Set only by centerToMyLoc, from the first non-null location fix.
	 */
	LatLng myLocation;
	private GoogleMap googleMap;
	/**
	 * Guards the one-time zoom, so later fixes do not pull the camera away from where the user is
	 * placing the marker.
	 */
	boolean zoomDone = false;
	/**
	 * The masjid edited by geocoding and handed back in wrapUp; after onCreate it is never null.
	 */
	CreatedMasjid newMasjid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_created_masjid_map);

		Gson gson = new Gson();

		String masjidString = getIntent().getStringExtra("created_masjid");

		// With no extra, a fresh CreatedMasjid is used, so later setters and getTitle still have
		// an object to work on.
		if (masjidString != null)
			newMasjid = gson.fromJson(masjidString, CreatedMasjid.class);
		else
			newMasjid = new CreatedMasjid();

		mToolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(mToolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(null);
		mToolbar.setBackgroundColor(getResources().getColor(R.color.primary));

		// googleMap is still null at this point, so these calls only show toasts and may request
		// permission; any exception is printed and swallowed so the screen still opens.
		try {

			initializeMap();
			initializeUiSettings();
			initializeMapLocationSettings();
			initializeMapType();
			initializeMapViewSettings();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning true without inflating anything gives an empty menu; the Up arrow is still
		// handled in onOptionsItemSelected.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		switch (id) {
			case android.R.id.home:
				// wrapUp runs before finish so the new intent carries the latest geocoded values.
				wrapUp();
				finish();
				break;
			default:
				return super.onOptionsItemSelected(item);
		}
		return true;
	}

	// Hands the edited masjid back to the create screen.
	private void wrapUp() {
		Gson gson = new Gson();
		Intent intent = new Intent(this, CreateMasjidActivity.class);
		// Uses the same key onCreate reads, so the masjid round-trips between the two screens as
		// JSON.
		intent.putExtra("created_masjid", gson.toJson(newMasjid));
		startActivity(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}



	@Override
	public void onMyLocationChange(Location loc) {
		centerToMyLoc(loc);
	}

	// Zooms to the user's location once, on the first fix.
	private void centerToMyLoc(Location loc) {
		if(loc != null && !zoomDone) {
			myLocation = new LatLng(loc.getLatitude(), loc.getLongitude());
			// Zoom level 14 at the user's position.
			googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
					myLocation, 14f));
			zoomDone = true;
		}
	}


	private void initializeMap() {

		// getMapAsync calls onMapReady later on this activity. The layout listener below only
		// removes itself on the first layout pass, using the method name that fits the API level.
		SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapFragment);
		mapFragment.getMapAsync(this);

		final View mapView = findViewById(R.id.mapFragment);
		ViewTreeObserver vto = mapView.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN) {

					findViewById(R.id.mapFragment).getViewTreeObserver()
                            .removeOnGlobalLayoutListener(this);


                } else {

					findViewById(R.id.mapFragment).getViewTreeObserver()
                            .removeGlobalOnLayoutListener(this);
                }
            }
        });
	}



	public void initializeUiSettings() {

		/**
		 * Initializing the settings for the maps Ui.
		 */
		toast("Initializing map...");

		if (googleMap != null) {
			googleMap.getUiSettings().setCompassEnabled(true);
			googleMap.getUiSettings().setRotateGesturesEnabled(false);
			googleMap.getUiSettings().setTiltGesturesEnabled(true);
			googleMap.getUiSettings().setZoomControlsEnabled(true);
			googleMap.getUiSettings().setMyLocationButtonEnabled(true);
		}

	}

    public void initializeMapLocationSettings() {

        /**
         * Initializing the location settings
         */
        toast("Waiting on location...");

        // requestPermissions returns before the user answers, so the check right after it sees the
        // state from before the request.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

            if (googleMap != null)
                googleMap.setMyLocationEnabled(true);

        } else {

            ActivityCompat.requestPermissions(
                    this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    123);

            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

                if (googleMap != null)
                    googleMap.setMyLocationEnabled(true);

            }
        }

	}


    public void initializeMapType() {

		/**
		 * Initializing Maps Type settings
		 */

        if (googleMap != null)
            googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);

	}


    public void initializeMapViewSettings() {

		/**
		 * Initializing Maps View settings
		 */

        if (googleMap != null) {

            googleMap.setIndoorEnabled(true);
            googleMap.setBuildingsEnabled(false);
        }

	}

	@Override
	public void onMapClick(LatLng latLng) {

		// Clearing first keeps exactly one marker on the map; it takes the masjid's current title.
		googleMap.clear();
		googleMap.addMarker(new MarkerOptions()
				.position(latLng)
				.title(newMasjid.getTitle())
				.draggable(true));
		updateAddress(latLng);
	}

	// Reverse-geocodes the position into the masjid's address fields and shows it as the title.
	// The lookup may go to the network, so it runs off the main thread and the title is set back
	// on it.
	private void updateAddress(final LatLng latLng) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				double latitude = latLng.latitude;
				double longitude = latLng.longitude;
				// Stays empty if geocoding finds nothing or throws; the toolbar title then becomes
				// empty and a toast says no address was found.
				String addressText = "";
				// The chosen point is kept whether or not an address is found for it; coordinates
				// are kept as strings, e.g. 40.5 becomes "40.5".
				newMasjid.setLatitude(String.valueOf(latLng.latitude));
				newMasjid.setLongitude(String.valueOf(latLng.longitude));

				Geocoder gcoder = new Geocoder(getBaseContext(), Locale.getDefault());
				List<Address> addresses;
				try {

					// Asks for at most one result; Geocoder can throw IOException when the lookup service
					// is unreachable, leaving the address fields unchanged.
					addresses = gcoder.getFromLocation(latitude, longitude, 1);
					if (addresses.size() > 0) {
						for(int i=0; i<=addresses.get(0).getMaxAddressLineIndex(); i++) {

							// Joins all address lines with a trailing space each, e.g. "1 Main St" and
							// "Springfield" give "1 Main St Springfield ".
							addressText += addresses.get(0).getAddressLine(i) + " ";
						}

						// Only the first address line is stored as the street address; the joined text is
						// used just for the title.
						newMasjid.setAddress(addresses.get(0).getAddressLine(0));
						newMasjid.setCity(addresses.get(0).getLocality());
						newMasjid.setState(addresses.get(0).getAdminArea());
						newMasjid.setZip(addresses.get(0).getPostalCode());
						newMasjid.setCountry(addresses.get(0).getCountryName());
						newMasjid.setPhone_number(addresses.get(0).getPhone());

					}

				} catch (IOException e) {

					e.printStackTrace();

				} catch (Exception e) {

					e.printStackTrace();
		        }

				final String title = addressText;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						getSupportActionBar().setTitle(title);
						if (title.isEmpty()) toast("No address found for this place");
					}
				});
				Log.e("ADDRESS MAP", "addressText "+addressText);
				Log.e("ADDRESS MAP", "newMasjid "+newMasjid.serialize());
      
			}
		}).start();
	}

	@Override
	public void onMarkerDrag(Marker marker) {

	}

	@Override
	public void onMarkerDragEnd(Marker marker) {

		// Re-geocodes the point where the marker was dropped, overwriting the earlier address
		// fields.
		updateAddress(marker.getPosition());
	}

	@Override
	public void onMarkerDragStart(Marker marker) {

	}

	private void toast(String text) {

		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	// The answer to the location request of initializeMapLocationSettings.
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == 123 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			if (googleMap != null)
				googleMap.setMyLocationEnabled(true);
		}
	}

	@Override
	public void onMapReady(GoogleMap map) {
		googleMap = map;

		if(googleMap==null){
			Toast.makeText(getApplicationContext(),
					"Sorry! unable to create maps", Toast.LENGTH_SHORT)
					.show();
		}

		// Listeners are registered here because the map object exists only from this point; the
		// initialize calls below now apply their settings instead of skipping.
		googleMap.setOnMapClickListener(this);
		googleMap.setOnMarkerDragListener(this);
		googleMap.setOnMyLocationChangeListener(this);
		initializeUiSettings();
		initializeMapLocationSettings();
		initializeMapType();
		initializeMapViewSettings();

	}


}
