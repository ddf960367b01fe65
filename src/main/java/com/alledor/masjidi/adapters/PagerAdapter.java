/*
 * Supplies one MasjidFragment per non-empty saved masjid slot. The page count is five minus the
 * empty slots reported by the preferences manager.
 */
package com.alledor.masjidi.adapters;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.alledor.masjidi.MasjidPreferencesManager;
import com.alledor.masjidi.fragments.MasjidFragment;

public  class PagerAdapter extends FragmentStatePagerAdapter {
    private MasjidPreferencesManager mManager;

    public PagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        mManager = new MasjidPreferencesManager(context);
    }

    @Override
    public Fragment getItem(int i) {
        String masjid = mManager.getMasjidNonEmpty(i);
        // Records which masjid sits at page i each time that page is built.
        mManager.setMasjidPagerPosition(i, masjid);
        return MasjidFragment.newInstance(masjid);
    }

    @Override
    public int getCount() {
        return 5-mManager.getMasjidEmptySlots();
    }

    @Override
    public int getItemPosition(Object object) {
        // Reporting every fragment as gone makes the pager rebuild all pages on
        // notifyDataSetChanged.
        return POSITION_NONE;
    }
}
