/*
 * Feeds a list view from a list of maps, one single-choice row per map showing its "title" value.
 * The constructor keeps the caller's list itself rather than a copy, so the adapter always reads
 * the list's current contents.
 */
package com.alledor.masjidi.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * One single-choice row per saved masjid, showing its "title".
 */
public class HomeAdapter extends BaseAdapter {

    private final ArrayList<HashMap<String, String>> data;
    private final LayoutInflater inflater;

    public HomeAdapter(Context context, ArrayList<HashMap<String, String>> data) {
        this.data = data;
        this.inflater = LayoutInflater.from(context);
    }

    public int getCount() {
        return data.size();
    }

    public Object getItem(int position) {
        return data.get(position);
    }

    public long getItemId(int position) {
        // The row position doubles as the id, so an item's id changes when rows before it are
        // added or removed.
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        // A recycled row is reused as it is and only its text is replaced.
        if (vi == null)
            vi = inflater.inflate(android.R.layout.simple_list_item_single_choice, parent, false);
        ((TextView) vi.findViewById(android.R.id.text1)).setText(data.get(position).get("title"));
        return vi;
    }
}
