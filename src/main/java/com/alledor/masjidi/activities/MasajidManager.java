/*
 * Shows the user's saved masajid, the home masjid's title and two iqamah switches, all stored in
 * the "com.alledor.masjidi" shared preferences. onCreate wires the views and the switch listeners.
 * Each onResume calls reset, which rebuilds the rows from the five slots read through
 * MasjidPreferencesManager and updates the home title. The add button either opens MasajidList or,
 * while the "disable_add" flag is true, deletes the rows marked in the adapter. Deletion maps row
 * positions to slot keys through masjid_ids, which refreshList fills, so deletion depends on a
 * prior refresh.
 */
package com.alledor.masjidi.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.flurry.android.FlurryAgent;
import com.rey.material.widget.Switch;
import com.alledor.masjidi.MasjidPreferencesManager;
import com.alledor.masjidi.R;
import com.alledor.masjidi.adapters.MasajidListAdapter;
import com.alledor.masjidi.rest.RegisterSubscriberHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MasajidManager extends AppCompatActivity {

    MasjidPreferencesManager mManager;
    SharedPreferences prefs;
    private ListView listView;
    private TextView home_masjid;
    private Switch iqamah_alerts;
    private Switch iqamah_changes;
    private MasajidListAdapter adapter;
    ArrayList<HashMap<String, String>> masjidList;
    private Button button_edit;
    private Button button_add;
    /**
     * Maps row position to slot key. refreshList overwrites only as many leading entries as there
     * are filled slots, so later entries keep earlier values.
     */
    String[] masjid_ids = {"com.alledor.masjidiempty",
            "com.alledor.masjidiempty",
            "com.alledor.masjidiempty",
            "com.alledor.masjidiempty",
            "com.alledor.masjidiempty"};

    @BindView(R.id.toolbar)
    Toolbar mToolbar;

    Context cntxt;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.layout_masjid_manager);
        ButterKnife.bind(this);
        cntxt = this;
        this.getWindow().setBackgroundDrawableResource(R.drawable.background_image);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Masjid Settings");
        mToolbar.setBackgroundColor(getResources().
                getColor(R.color.primary));
        prefs = getSharedPreferences("com.alledor.masjidi", MODE_PRIVATE);
        mManager = new MasjidPreferencesManager(this);
        masjidList = new ArrayList<HashMap<String, String>>();
        listView = (ListView) findViewById(R.id.list_mas_mgr);
        button_edit = (Button) findViewById(R.id.button_mas_mgr);
        button_add = (Button) findViewById(R.id.button_mas_add);
        adapter = new MasajidListAdapter(MasajidManager.this, masjidList, button_add);
        home_masjid = (TextView) findViewById(R.id.textView_home);
        iqamah_alerts = (Switch) findViewById(R.id.toggleButton_alerts);
        // An unset key reads as false, so iqamah alerts start off.
        iqamah_alerts.setChecked(prefs.getBoolean("com.alledor.masjidiconfig_iqamah_alerts", false));
        iqamah_alerts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (iqamah_alerts.isChecked()) {
                    prefs.edit().putBoolean("com.alledor.masjidiconfig_iqamah_alerts", true).commit();
                    Intent i = new Intent(cntxt, AlertTimes.class);
                    startActivity(i);
                    // Saving the flag comes before the hand-off to AlertTimes, and finish() then
                    // closes this screen.
                    finish();
                } else {
                    prefs.edit().putBoolean("com.alledor.masjidiconfig_iqamah_alerts", false).commit();
                }
            }
        });
        iqamah_changes = (Switch) findViewById(R.id.toggleButton_changes);
        // Unlike the alerts switch, an unset key reads as true, so change notices start on.
        iqamah_changes.setChecked(prefs.getBoolean("com.alledor.masjidichanges_iqamah_alert", true));
        iqamah_changes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Carries the switch's new state as the single parameter of the analytics event
                // logged in either branch.
                Map<String, String> param = new HashMap<String, String>();
                if (iqamah_changes.isChecked()) {
                    param.put("Iqamah_Switch_State", "Iqamah_Switch_ON");

                    FlurryAgent.logEvent("Event_Set_Iqama_Reminder_Switch", param);

                    prefs.edit().putBoolean("com.alledor.masjidichanges_iqamah_alert", true).commit();
                    Log.d("Masjidi", "CONFIG IQAMAH CHANGES" + prefs.getBoolean("com.alledor.masjidichanges_iqamah_alert", false));
                } else {
                    param.put("Iqamah_Switch_State", "Iqamah_Switch_OFF");

                    FlurryAgent.logEvent("Event_Set_Iqama_Reminder_Switch", param);


                    prefs.edit().putBoolean("com.alledor.masjidichanges_iqamah_alert", false).commit();
                    Log.d("Masjidi", "CONFIG IQAMAH CHANGES" + prefs.getBoolean("com.alledor.masjidichanges_iqamah_alert", false));
                }
                // Runs in both branches and passes the current slot-0 key back to setHome.
                mManager.setHome(mManager.getMasjid(0));
            }
        });
        listView.setAdapter(adapter);

    }

    @Override
    public void onResume() {
        super.onResume();

        FlurryAgent.logEvent("Event_Masjid_Manager");

        // Runs on every resume, so changes made in MasajidList or MyMasajidList show when the user
        // returns here.
        reset();

        // Listeners are set again on each resume; setOnClickListener replaces the previous one, so
        // clicks are not handled twice.
        button_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MasajidManager.this, MyMasajidList.class);
                // CLEAR_TOP reuses an existing MyMasajidList in the task, closing any activities
                // above it.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });
        button_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("Masjidi", "Add button clicked");
                // A missing flag counts as false, so the button adds unless the flag has been set
                // to true.
                if (!prefs.getBoolean("com.alledor.masjididisable_add", false)) {
                    launchList();
                } else {
                    removeItems();
                }
            }
        });
    }

    private void launchList() {
        Intent intent = new Intent(MasajidManager.this, MasajidList.class);
        startActivity(intent);
    }

    /**
     * Deletes every slot whose row is marked in the adapter's stack, sends one subscriber request
     * to the server after all deletions, then calls reset. reset rebuilds the list and turns the
     * button back into "Add".
     */
    private void removeItems() {
        int stack_delete[] = adapter.getStackDelete();
        for (int i = 0; i < 5; i++) {
            Log.d("Masjidi", "DELETIONNNN IN ID = " + masjid_ids[i]);
        }
        for (int i = 0; i < stack_delete.length; i++) {
            Log.d("Masjidi", "MARKED FOR DELETIONNNN " + stack_delete[i]);
            // Negative entries are unmarked rows and are skipped; other values are row positions
            // translated through masjid_ids.
            if (stack_delete[i] >= 0) {
                Log.d("Masjidi", "DELETIoN IN ID = " + masjid_ids[stack_delete[i]]);
                // Example: rows A, B with masjid_ids [A, B, …] and a stack of [-1, 1]; only B's
                // key is cleared.
                mManager.clearMasjidID(masjid_ids[stack_delete[i]]);
            }
        }
        Log.d("MasajidManager","Will Call RegisterSubscriber FROM clearMasjidId Method");
        RegisterSubscriberHelper.sendRegisterSubscriberRequestServer(cntxt);
        reset();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the flag so the next launch starts in add mode; reset also writes false on each
        // resume.
        prefs.edit().remove("com.alledor.masjididisable_add").commit();
    }

    /**
     * Fills masjidList from the five slots, skipping empty ones. With slots [A, empty, B, empty,
     * empty], rows are A, B and masjid_ids begins [A, B, …].
     */
    private void refreshList() {
        mManager.logMasajid("Log Masajid before Refresh List");
        // Clears checked rows so old selections do not carry over to the rebuilt rows.
        listView.clearChoices();

        int list_count = 0;
        for (int i = 0; i < 5; i++) {
            // Slots holding the "empty" key are skipped, so filled slots become consecutive rows.
            if (!mManager.getMasjid(i).equals("com.alledor.masjidiempty")) {
                HashMap<String, String> map = new HashMap<String, String>();
                String title = prefs.getString("com.alledor.masjidititle" + mManager.getMasjid(i), "");
                String masjid_id = prefs.getString("com.alledor.masjidimasjid_id" + mManager.getMasjid(i), "");
                masjid_ids[list_count] = mManager.getMasjid(i);
                list_count++;
                map.put("title", title);
                map.put("masjid_id", masjid_id);
                masjidList.add(map);
            }
        }
        mManager.logMasajid("Log Masajid after Refresh List");
    }

    /**
     * Slot 0 holds the home masjid; when it is empty, the label shows the hint text instead of a
     * title.
     */
    private void updateHomeTitle() {
        if (!mManager.getMasjid(0).equals("com.alledor.masjidiempty")) {
            home_masjid.setText(prefs.getString("com.alledor.masjidititle" + mManager.getMasjid(0), ""));
        } else {
            Log.w("Masjidi", "HOME Set Home Masjid by clicking on Edit");
            home_masjid.setText("Set Home Masjid by clicking on Edit");
        }
    }

    /**
     * masjidList must be cleared before refreshList, because refreshList only appends. The
     * adapter's counters are reset before notifyDataSetChanged, so the redrawn rows start
     * unmarked.
     */
    private void reset() {
        prefs.edit().putBoolean("com.alledor.masjididisable_add", false).commit();
        button_add.setText("Add");
        button_add.setTextColor(getResources().getColor(R.color.button_green));
        masjidList.clear();
        refreshList();
        adapter.resetCounters();
        adapter.notifyDataSetChanged();
        Log.w("Masjidi", "HOME  " + mManager.getMasjid(0));
        updateHomeTitle();
    }

    @Override
    public void onPause() {
        Log.w("Masjidi", "APP FLOW PAUSING");
        super.onPause();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow, enabled in onCreate, closes this screen.
            case android.R.id.home:
                finish();
                return true;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
