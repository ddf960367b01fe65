/*
 * Binds a list of masjid maps to rows showing a title, two address lines, a distance and a
 * supported field, each read by its key from the row's map. getItem hands back a position's
 * masjid_id rather than the map itself.
 */
package com.alledor.masjidi.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alledor.masjidi.R;

import java.util.ArrayList;
import java.util.HashMap;

public class MasjidAdapter extends BaseAdapter {

    private Activity activity;
    private ArrayList<HashMap<String, String>> items;
    /**
     * Static, so all instances share one inflater, and each new adapter replaces it with the
     * inflater from its own activity.
     */
    private static LayoutInflater inflater = null;

    public MasjidAdapter(Activity activity, ArrayList<HashMap<String, String>> items) {
        this.activity = activity;
        this.items = items;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        return items.size();
    }

    public String getItem(int position) {
        HashMap<String, String> item;
        if (position < getCount())
            item = items.get(position);
        else // out of range: fall back to the first item
            item = items.get(0);
        String id = item.get("masjid_id");
        return id;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View vi = convertView;
        // A recycled row is rebound in place, and all five fields are rewritten below, so no text
        // from its previous row stays visible.
        if (convertView == null)
            vi = inflater.inflate(R.layout.list_row_item, null);
        TextView title = (TextView) vi.findViewById(R.id.title); // title
        TextView address1 = (TextView) vi.findViewById(R.id.address1);

        TextView address2 = (TextView) vi.findViewById(R.id.address2);
        TextView distance = (TextView) vi.findViewById(R.id.distance);
        TextView supported = (TextView) vi.findViewById(R.id.supported);

        HashMap<String, String> masjid = items.get(position);

        // Setting all values
        title.setText(masjid.get("title"));
        address1.setText(masjid.get("address1"));
        address2.setText(masjid.get("address2"));
        distance.setText(masjid.get("distance"));
        supported.setText(masjid.get("supported"));
        return vi;
    }
}
