package com.alledor.masjidi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.viewpager.widget.ViewPager;

import com.alledor.masjidi.activities.ViewPagerFragmentActivity;
import com.viewpagerindicator.CirclePageIndicator;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class MainScreenTest extends AppTest {

    @Test
    public void launcherShowsSavedMasjidsWithTheirTimes() {
        MasjidPreferencesManager manager = new MasjidPreferencesManager(org.robolectric.RuntimeEnvironment.getApplication());
        manager.addMasjid("101", 0);
        manager.addMasjid("102", 1);
        ActivityController<ViewPagerFragmentActivity> controller = Robolectric.buildActivity(ViewPagerFragmentActivity.class).setup();
        ViewPagerFragmentActivity activity = controller.get();
        assertTrue(await(() -> texts(activity.findViewById(R.id.viewpager)).contains("06:30 am")));
        ViewPager pager = activity.findViewById(R.id.viewpager);
        assertEquals(2, pager.getAdapter().getCount());
        assertTrue(texts(pager).contains("Masjid Al-Noor"));
        assertEquals(2, ((CirclePageIndicator) activity.findViewById(R.id.indicator)).getDotCount());
    }
}
