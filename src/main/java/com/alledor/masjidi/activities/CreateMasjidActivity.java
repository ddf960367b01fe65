/*
 * Collects details for a new masjid in a form and either previews or submits them. onCreate fills
 * newMasjid from a JSON "created_masjid" extra when one is present, or starts with an empty one.
 * refreshMasjidDetails copies the text fields into newMasjid and must run before anything reads
 * it. The floating button serialises newMasjid with Gson into the same extra and opens
 * CreatedMasjidMapActivity. The save menu item checks the required fields, hands the masjid to
 * RestClient, logs a Flurry event and closes.
 */
package com.alledor.masjidi.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.flurry.android.FlurryAgent;
import com.getbase.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.alledor.masjidi.R;
import com.alledor.masjidi.rest.RestClient;
import com.alledor.masjidi.rest.model.CreatedMasjid;

import java.util.HashMap;

public class CreateMasjidActivity extends AppCompatActivity {


    @BindView(R.id.toolbar_create)
    Toolbar mToolbar;

    @BindView(R.id.masjid_title)
    EditText mMasjidTitle;

    @BindView(R.id.masjid_latitude)
    EditText mMasjidLat;

    @BindView(R.id.masjid_longitude)
    EditText mMasjidLong;

    @BindView(R.id.masjid_address)
    EditText mMasjidAddress;

    @BindView(R.id.masjid_city)
    EditText mMasjidCity;

    @BindView(R.id.masjid_state)
    EditText mMasjidState;

    @BindView(R.id.masjid_zip)
    EditText mMasjidZip;

    @BindView(R.id.masjid_country)
    EditText mMasjidCountry;

    @BindView(R.id.masjid_number)
    EditText mMasjidPhone;

    @BindView(R.id.masjid_create_fab)
    FloatingActionButton mFloatButton;

    CreatedMasjid newMasjid;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_masjid);
        // Binding must follow setContentView so that the annotated views exist.
        ButterKnife.bind(this);

        // setSupportActionBar has to run first, or getSupportActionBar returns null.
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Enter Masjid Details");
        mToolbar.setBackgroundColor(getResources().getColor(R.color.primary));

        mFloatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Copies the current inputs first so the JSON carries what the user typed.
                refreshMasjidDetails();

                Gson gson = new Gson();
                Intent intent = new Intent(CreateMasjidActivity.this, CreatedMasjidMapActivity.class);
                intent.putExtra("created_masjid", gson.toJson(newMasjid));
                startActivity(intent);
            }
        });

        Gson gson = new Gson();
        String masjidString = getIntent().getStringExtra("created_masjid");
        // The extra is absent on a fresh start, which gives an empty masjid.
        if (masjidString != null) {
            newMasjid = gson.fromJson(masjidString, CreatedMasjid.class);
            populateDetails();
        } else {
            newMasjid = new CreatedMasjid();
        }


    }

    private void populateDetails() {
        mMasjidTitle.setText(newMasjid.getTitle());
        // Latitude and longitude are held as strings, so they go back into the fields unchanged.
        mMasjidLat.setText(newMasjid.getLatitude());
        mMasjidLong.setText(newMasjid.getLongitude());
        mMasjidAddress.setText(newMasjid.getAddress());
        mMasjidCity.setText(newMasjid.getCity());
        mMasjidState.setText(newMasjid.getState());
        mMasjidZip.setText(newMasjid.getZip());
        mMasjidCountry.setText(newMasjid.getCountry());
        mMasjidPhone.setText(newMasjid.getPhone_number());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.create_masjid, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The Up button closes the screen without saving.
        if (id == android.R.id.home) {
            hideKeyboard();
            finish();
            return true;
        } else if (id != R.id.masjid_details_save) {
            return super.onOptionsItemSelected(item);
        }

        hideKeyboard();
        saveMasjid();
        return true;
    }

    private void saveMasjid() {
        // Refreshing before the check means validation sees the current text.
        refreshMasjidDetails();
        RestClient restClient = new RestClient(this);
        // The masjid is only sent when all required fields pass; otherwise the screen stays open
        // with a toast.
        if (!checkDetailsEmpty()) {
            restClient.createMasjid(newMasjid);
            toast("Saving Masjid...");
            HashMap<String, String> params = new HashMap<>();
            // The Flurry parameter carries the whole serialised masjid.
            params.put("Masjid Created", newMasjid.serialize());

            FlurryAgent.logEvent("Event_Create_Masjid", params);

            finish();
        } else {
            toast("Please enter values for Title, Latitude, Longitude, Address, City, and State.");
        }
    }

    private void refreshMasjidDetails() {
        newMasjid.setTitle(mMasjidTitle.getText().toString());
        newMasjid.setLatitude(mMasjidLat.getText().toString());
        newMasjid.setLongitude(mMasjidLong.getText().toString());
        newMasjid.setAddress(mMasjidAddress.getText().toString());
        newMasjid.setCity(mMasjidCity.getText().toString());
        newMasjid.setState(mMasjidState.getText().toString());
        newMasjid.setZip(mMasjidZip.getText().toString());
        newMasjid.setCountry(mMasjidCountry.getText().toString());
        newMasjid.setPhone_number(mMasjidPhone.getText().toString());

    }

    private boolean checkDetailsEmpty(){
        // A field counts as empty when it is "" or exactly one space. Title, Latitude, Longitude,
        // Address, City and State are checked; Zip, Country and Phone are optional.
        if(newMasjid.getTitle().equals(" ") || newMasjid.getTitle()== null || newMasjid.getTitle().length()==0 || newMasjid.getLatitude().equals(" ") || newMasjid.getLatitude()== null ||
            newMasjid.getLatitude().length()==0 || newMasjid.getLongitude().equals(" ") || newMasjid.getLongitude()== null || newMasjid.getLongitude().length()==0 ||
                newMasjid.getAddress().equals(" ") || newMasjid.getAddress()== null || newMasjid.getAddress().length()==0 || newMasjid.getCity().equals(" ") || newMasjid.getCity()== null ||
                newMasjid.getCity().length()==0 || newMasjid.getState().equals(" ") || newMasjid.getState()== null || newMasjid.getState().length()==0)
            return true;
        else
         return false;
    }

    private void toast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    private void hideKeyboard() {
        // Only a focused view supplies the window token needed to hide the keyboard.
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }


}
