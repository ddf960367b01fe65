package com.alledor.masjidi.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.alledor.masjidi.R;

import java.util.ArrayList;

/**
 * Place-name suggestions fetched by the filter, with a "footer" entry appended to each result set.
 */
public class PlacesAutoCompleteAdapter extends ArrayAdapter<String> implements Filterable {
    ArrayList<String> resultList;

    Context mContext;

    PlaceAPI mPlaceAPI = new PlaceAPI();

    public PlacesAutoCompleteAdapter(Context context, int resource) {
        super(context, resource);
        mContext = context;
    }

    @Override
    public int getCount() {
        // Last item will be the footer
        return resultList.size();
    }

    @Override
    public String getItem(int position) {
        return resultList.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View row;

        // The last entry is the "footer" string: it gets the logo layout and no text.
        if (position < resultList.size() - 1)
            row = inflater.inflate(R.layout.autocomplete_list_item, null);
        else
            row = inflater.inflate(R.layout.autocomplete_google_logo, null);

        if (position < resultList.size() - 1)    {
            TextView autocompleteText = (TextView) row.findViewById(R.id.autocompleteText);
            autocompleteText.setText(resultList.get(position));
        }

        return row;
    }

    @Override
    public Filter getFilter() {
        Filter filter = new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();
                // A null constraint leaves resultList as it was and returns an empty result, which
                // invalidates the list. The new list reaches resultList only in publishResults, on
                // the UI thread.
                if (constraint != null) {
                    // Retrieve the autocomplete results.
                    ArrayList<String> places = mPlaceAPI.autocomplete(constraint.toString());

                    places.add("footer");

                    // Assign the data to the FilterResults
                    filterResults.values = places;
                    filterResults.count = places.size();
                }
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Because "footer" is always added, any non-null constraint gives a count of at
                // least one and takes this branch.
                if (results != null && results.count > 0) {
                    resultList = (ArrayList<String>) results.values;
                    notifyDataSetChanged();
                }
                else {
                    notifyDataSetInvalidated();
                }
            }
        };
        return filter;
    }
}
