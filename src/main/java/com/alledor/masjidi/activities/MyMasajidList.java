/*
 * Lets the user pick a home masjid from the filled slots. onResume rebuilds the title rows through
 * refreshList, which also fills masjid_id in row order. Tapping a checked row passes that row's
 * slot key to setHome and closes the screen.
 */
package com.alledor.masjidi.activities;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alledor.masjidi.MasjidPreferencesManager;
import com.alledor.masjidi.R;
import com.alledor.masjidi.adapters.HomeAdapter;

import java.util.ArrayList;
import java.util.HashMap;

public class MyMasajidList extends Activity {

    MasjidPreferencesManager mManager;
    SharedPreferences prefs;
    private ListView listView;
    private HomeAdapter adapter;
    ArrayList<HashMap<String, String>> masjidList;
    /**
     * Row position to masjid key, packed the same way as masjid_ids in MasajidManager.
     */
    String[] masjid_id = {"com.alledor.masjidiempty",
            "com.alledor.masjidiempty",
            "com.alledor.masjidiempty",
            "com.alledor.masjidiempty",
            "com.alledor.masjidiempty"};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.layout_home_list);
        prefs = getSharedPreferences("com.alledor.masjidi", MODE_PRIVATE);
        mManager = new MasjidPreferencesManager(this);
        masjidList = new ArrayList<HashMap<String, String>>();
        listView = (ListView) findViewById(R.id.list_home_mgr);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only a row the ListView reports as checked sets the home masjid; any other row
                // just gets the alternate background and the screen stays open.
                if (listView.isItemChecked(position)) {
                    view.setBackgroundColor(getResources().getColor(R.color.background_holo_selected));
                    Log.d("Masjidi", "selecting HOME " + masjid_id[position]);
                    // Example: slots [A, empty, B, …] give masjid_id [A, B, …], so tapping row 1
                    // makes B home.
                    mManager.setHome(masjid_id[position]);
                    finish();
                } else {
                    view.setBackgroundColor(getResources().getColor(R.color.background_holo_alternate));
                }
            }
        });

        adapter = new HomeAdapter(MyMasajidList.this, masjidList);
        listView.setAdapter(adapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // refreshList only appends, so the old rows must go first or each resume would duplicate
        // them.
        masjidList.clear();
        refreshList();
        adapter.notifyDataSetChanged();
        Log.w("Masjidi", "HOME  " + mManager.getMasjid(0));
    }

    private void refreshList() {
        mManager.logMasajid("Log Masajid before Refresh List");
        // Clears checked rows so a choice from before the rebuild does not stay checked on a
        // different masjid.
        listView.clearChoices();

        int list_count = 0;
        for (int i = 0; i < 5; i++) {
            if (!mManager.getMasjid(i).equals("com.alledor.masjidiempty")) {
                HashMap<String, String> map = new HashMap<String, String>();
                String title = prefs.getString("com.alledor.masjidititle" + mManager.getMasjid(i), "");
                // Only the first list_count entries are overwritten; later entries keep earlier
                // values.
                masjid_id[list_count] = mManager.getMasjid(i);
                list_count++;
                map.put("title", title);
                masjidList.add(map);
            }
        }
        mManager.logMasajid("Log Masajid after Refresh List");
    }
}
