/*
 * Shows saved masjids as rows, each with a title and a delete checkbox, and tracks which rows are
 * ticked. Ticking or unticking a box writes the row position into, or clears it from, a five-slot
 * array. checkDone then decides whether any slot is marked, and the shared button and a boolean
 * preference are switched to match. Callers read the marks through getStackDelete and clear them
 * with resetCounters.
 */
package com.alledor.masjidi.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.rey.material.widget.CheckBox;
import com.alledor.masjidi.R;

import java.util.ArrayList;
import java.util.HashMap;

public class MasajidListAdapter extends BaseAdapter{

    private Activity activity;
    private ArrayList<HashMap<String, String>> items;
    private LayoutInflater inflater = null;
    /**
     * One slot per row position. A slot holds its own position when that row is ticked and -99
     * when it is not, so any value of 0 or more means marked.
     */
    private int[] delete_list_position = {-99,-99,-99,-99,-99};
    Button add_remove;
    Context cntxt;
    SharedPreferences prefs ;
    HashMap<String,String> masjid;
    public MasajidListAdapter(Activity activity, ArrayList<HashMap<String,String>> items, Button remove_add) {
        add_remove = remove_add;
        cntxt = activity;
        this.activity = activity;
        this.items = items;
        // Each adapter keeps the inflater of its own activity.
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // The add/remove flag is written to this preferences file on every checkbox change.
        prefs = cntxt.getSharedPreferences("com.alledor.masjidi", Context.MODE_PRIVATE);

    }

    public int getCount() {
        return items.size();
    }

    public String getItem(int position) {
        HashMap<String,String> item = items.get(position);
        String id = item.get("masjid_id");
        return id;
    }

    public long getItemId(int position) {
        return 0;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {

        View vi = convertView;
        if(convertView==null)
            vi = inflater.inflate(R.layout.list_row_masajid, null);
        TextView title = (TextView) vi.findViewById(R.id.title_masajid);
        // Kept in a field, so it holds the map of whichever row was bound most recently, not
        // necessarily the row a later callback belongs to.
        masjid = items.get(position);
        Log.w("Masjidi", "MANAGER INSIT Activity 1 Main UI 1 resuming " + position +" title "+masjid.get("title"));

        // Setting all values
        title.setText(masjid.get("title"));
        CheckBox checkbox = (CheckBox) vi.findViewById(R.id.toggleButton_delete);
        // A recycled row gets a fresh listener here, which replaces the one bound to its previous
        // position.
        checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

            @Override
            public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
                {
                    Log.w("Masjidi","YOU CLICKED "+position);
                    if (isChecked) {
                        Log.w("Masjidi","MANAGER INSIDE HOME set delete "+position);
                        delete_list_position[position] = position;
                    }
                    else {
                        Log.w("Masjidi","MANAGER INSIDE don't set delete "+position);
                        delete_list_position[position] = -99;
                    }
                    // Nothing marked for deletion: the button adds, otherwise it removes
                    if (checkDone()) {
                        add_remove.setText("Add");
                        add_remove.setTextColor(cntxt.getResources().getColor(R.color.button_green));
                        // commit writes the flag synchronously, so the value is stored before the
                        // callback returns.
                        prefs.edit().putBoolean("com.alledor.masjididisable_add", false).commit();
                    }
                    else {
                        add_remove.setText("Remove");
                        add_remove.setTextColor(cntxt.getResources().getColor(R.color.button_red));
                        prefs.edit().putBoolean("com.alledor.masjididisable_add", true).commit();
                    }
                }
            }

        });
        // Unticking after the listener is attached fires the new listener with false. This clears
        // this position's mark and reruns the button update, so a row that was shown ticked starts
        // out unmarked.
        if (checkbox.isChecked())
            checkbox.setChecked(false);

        return vi;
    }

    /**
     * Returns the array itself, so marks made later by the checkboxes are visible to the caller,
     * and the caller's edits are visible here.
     */
    public int[] getStackDelete(){
        return delete_list_position;
    }

    /**
     * Example: {-99,1,-99,-99,-99} returns false because slot 1 is 0 or more, which leaves the
     * button on Remove; an array of all -99 returns true.
     */
    public boolean checkDone() {
        boolean flag = true;
        for(int i =0; i < delete_list_position.length; i++) {
            Log.w("Masjidi", "Checking if I am done "+delete_list_position[i]);
            if(delete_list_position[i] >= 0) {
                flag = false;
            }
        }
        return flag;
    }

    /**
     * Sets all five slots back to -99 without touching the checkboxes, the button text or the
     * stored flag.
     */
    public void resetCounters(){
        Log.w("Masjidi", "Resetting counters ");
        int x = 0;
        for(x=0;x<5; x++){
            delete_list_position[x] = -99;
        }
    }
}
