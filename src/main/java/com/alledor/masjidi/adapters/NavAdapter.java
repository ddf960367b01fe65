/*
 * Feeds a navigation list whose rows pair a title from one array with an icon resource taken from
 * a parallel array at the same index.
 */
package com.alledor.masjidi.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alledor.masjidi.R;

public class NavAdapter extends BaseAdapter {

    private String[] mItems;
    private int[] mIcons;
    private Activity mActivity;
    /**
     * Static and shared across instances; each constructor call replaces it.
     */
    private static LayoutInflater mInflater = null;

    public NavAdapter(Activity act, String [] items, int [] icons) {
        mActivity = act;
        mItems = items;
        mIcons = icons;
        mInflater = (LayoutInflater)act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    @Override
    public int getCount() {
        return mItems.length;
    }

    @Override
    public Object getItem(int position) {
        return mItems[position];
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View vi = convertView;
        if(convertView==null)
            vi = mInflater.inflate(R.layout.list_nav_item_row, null);

        TextView rowTitle = (TextView) vi.findViewById(R.id.rowTitle);
        ImageView rowIcon = (ImageView) vi.findViewById(R.id.rowIcon);

        // Only the first five positions whose title has two or more characters are filled. Any
        // other row is returned as inflated or recycled, with no text or icon set.
        if(position < 5 && mItems[position].length() >= 2) {
            rowTitle.setText(mItems[position]);
            rowIcon.setImageResource(mIcons[position]);
        }
        return vi;
    }

}
