/*
 * Lets the user link one home-screen widget instance to one of the saved masjids and, if they
 * want, choose a background colour for it. onCreate reads the widget id from the launching intent,
 * starts with a cancelled result, and wires up the add button, the colour button and the list.
 * onResume then fills the list through refreshList from the five slots of
 * MasjidPreferencesManager. Tapping a row so it is checked stores that masjid's id under a key
 * ending in the widget id, redraws the widget through FiveTimesJamaahWidget.updateAppWidget and
 * switches the result to OK. The add button closes the screen once a row has been selected, and
 * FiveTimesJamaahWidget reads the same per-widget keys back when it draws.
 */
package com.alledor.masjidi.widgets;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.alledor.masjidi.ColorPickerDialog;
import com.alledor.masjidi.MasjidPreferencesManager;
import com.alledor.masjidi.R;
import com.alledor.masjidi.adapters.HomeAdapter;

import java.util.ArrayList;
import java.util.HashMap;

public class ConfigureWidget extends Activity {
    /**
     * Id of the widget instance being configured, taken from the intent extras; each preference
     * key this screen writes ends with it, e.g. id 42 gives wMasjidID42 and wColorID42.
     */
    int mAppWidgetId = 0;
    /**
     * Maps list positions to masjid ids: refreshList writes the used slots into the front of this
     * array in slot order, so list row n reads masjid_id[n], and entries past the filled count are
     * not overwritten.
     */
    String masjid_id[] = {"com.alledor.masjidiempty",
            "com.alledor.masjidiempty",
            "com.alledor.masjidiempty",
            "com.alledor.masjidiempty",
            "com.alledor.masjidiempty"};
    /**
     * True after a row is checked and false after it is unchecked; it decides whether the add
     * button may close the screen and whether a colour change redraws the widget at once.
     */
    Boolean selected = false;
    private HomeAdapter adapter;
    MasjidPreferencesManager mManager;
    /**
     * Rows shown by the list, each a map with the single key "title".
     */
    ArrayList<HashMap<String, String>> masjidList;
    /**
     * The app's private preferences file, which the widget providers also read for the per-widget
     * keys.
     */
    SharedPreferences prefs;
    private ListView listView;

    /**
     * Builds the screen and its listeners; the list stays empty here because the adapter is
     * attached to the empty masjidList and only onResume fills it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Default return the result to the widget host as CANCELED state
        setResult(RESULT_CANCELED);
        // Window features must be requested before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.layout_config_widget);
        prefs = getSharedPreferences("com.alledor.masjidi",
                Context.MODE_PRIVATE);
        mManager = new MasjidPreferencesManager(this);
        masjidList = new ArrayList<HashMap<String, String>>();
        // Final alias so the anonymous listeners below can pass this activity as a Context.
        final Context context = this;

        listView = (ListView) findViewById(R.id.list_home_mgr);

        //get the intent and retrieve the widget ID
        Bundle extras = getIntent().getExtras();
        // Without extras the field keeps its initial 0, which is the value of
        // INVALID_APPWIDGET_ID, so the check below also closes the screen in that case.
        if (extras != null) {
            mAppWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,
                    AppWidgetManager.INVALID_APPWIDGET_ID);
        }
        if (mAppWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            // finish() does not return from onCreate, so the listeners below are still set up
            // before the activity closes.
            finish();
        }


        //the add button
        Button valid_button = (Button) findViewById(R.id.button_wAdd);
        valid_button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // finish() hands the host whatever result the last setResult call left, which is
                // OK once any row has been checked.
                if (selected) {
                    FlurryAgent.logEvent("Event_Widget_Added");
                    finish();
                } else {
                    Toast.makeText(context, "Please select a home masjid.", Toast.LENGTH_LONG).show();
                }

            }
        });


        //the color button
        Button col_button = (Button) findViewById(R.id.button_wColor);
        // The dialog opens on the colour stored under dialog_col, or opaque white 0xFFFFFFFF if
        // that key is absent, and not on this widget's saved colour.
        col_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //launch color picker dialog
                final ColorPickerDialog d = new ColorPickerDialog(context, prefs.getInt("dialog_col", 0xFFFFFFFF));
                d.setAlphaSliderVisible(true);
                d.setButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        //save the chosen colour in our preferences file
                        SharedPreferences.Editor ed = prefs.edit();
                        // The ARGB int from the dialog, with the alpha chosen on the slider, is
                        // kept per widget; updateAppWidget applies it through setBackgroundColor.
                        ed.putInt("wColorID" + mAppWidgetId, d.getColor());

                        //flag that user has chosen their own colour for this widget
                        ed.putBoolean("use_custom" + mAppWidgetId, true);
                        // commit writes synchronously, so the redraw just below already reads the
                        // new colour.
                        ed.commit();
                        Log.d("Masjidi", "color" + d.getColor());
                        // A widget whose masjid is already chosen is redrawn in the new colour.
                        if (selected)
                            FiveTimesJamaahWidget.updateAppWidget(context, AppWidgetManager.getInstance(context), mAppWidgetId);

                    }
                });
                // Cancel writes nothing, so the widget keeps its earlier background.
                d.setButton2("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) { /*Do Nothing*/}
                });

                d.show();

            }
        });


        // isItemChecked reports the state after the tap, so a tap that checks a row selects it and
        // a tap that unchecks it clears selected.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                if (listView.isItemChecked(position)) {
                    view.setBackgroundColor(getResources().getColor(R.color.background_holo_selected));
                    //save in preferences the selected masjid id for this widget id
                    SharedPreferences.Editor ed = prefs.edit();
                    // position indexes masjid_id, which follows the order of masjidList; e.g. with
                    // only slots 0 and 3 in use, row 1 stores the id from slot 3.
                    ed.putString("wMasjidID" + String.valueOf(mAppWidgetId), masjid_id[position]);
                    // Committed before the redraw so updateAppWidget reads the new id.
                    ed.commit();

                    //tell the widget its masjid_mid has been updated
                    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                    FiveTimesJamaahWidget.updateAppWidget(context, appWidgetManager, mAppWidgetId);

                    // The host expects RESULT_OK with the widget id as EXTRA_APPWIDGET_ID before
                    // it keeps the new widget.
                    Intent resultValue = new Intent();
                    resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
                    setResult(RESULT_OK, resultValue);
                    selected = true;
                } else {
                    selected = false;
                    view.setBackgroundColor(getResources().getColor(R.color.background_holo_alternate));
                }

            }
        });


        // The adapter gets masjidList once; onResume refills that same list object and notifies
        // the adapter instead of building a new one.
        adapter = new HomeAdapter(this, masjidList);
        listView.setAdapter(adapter);

    }

    /**
     * Runs after onCreate and on each return to the screen; the list is cleared first because
     * refreshList only appends.
     */
    @Override
    public void onResume() {
        super.onResume();

        masjidList.clear();
        refreshList();
        adapter.notifyDataSetChanged();
        Log.w("Masjidi", "HOME  " + mManager.getMasjid(0));
    }

    /**
     * For each of the five manager slots not holding com.alledor.masjidiempty, appends a row
     * titled from the key com.alledor.masjidititle plus the id (empty if absent) and records the
     * id at the next free masjid_id position.
     */
    private void refreshList() {

        mManager.logMasajid("Log Masajid before Refresh List");
        // Checked positions are cleared because the rows are rebuilt and a position may now point
        // at another masjid.
        listView.clearChoices();
        int count = 0;
        // Five slots match the five entries of masjid_id, so count stays within its bounds.
        for (int i = 0; i < 5; i++) {
            if (!mManager.getMasjid(i).equals("com.alledor.masjidiempty")) {
                HashMap<String, String> map = new HashMap<String, String>();
                String masjid_title = prefs.getString("com.alledor.masjidititle" + mManager.getMasjid(i), "");
                masjid_id[count] = mManager.getMasjid(i);
                count++;
                map.put("title", masjid_title);
                masjidList.add(map);

            }

        }

        mManager.logMasajid("Log Masajid after Refresh List");


    }


}
