/*
 * Launches MainActivity under Robolectric and checks that its tab bar holds exactly the three
 * listed tabs, each with a custom view whose text matches its title string and whose icon is set.
 * It also checks that the fragment at each tab index already has a view.
 */
package com.albevo.xspeed.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.albevo.xspeed.R;
import com.albevo.xspeed.TestHost;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void showsThreeTitledTabsWithIconsAndTheirPages() {
        MainActivity activity = TestHost.launch().get();
        // Drains pending main-looper tasks so work posted during launch has run before any tab or
        // fragment view is read.
        shadowOf(Looper.getMainLooper()).idle();

        TabLayout tabs = activity.findViewById(R.id.tl_3);
        int[] titles = {R.string.tab_title_speedtester, R.string.tab_title_results, R.string.tab_title_settings};
        assertEquals(titles.length, tabs.getTabCount());
        for (int i = 0; i < titles.length; i++) {
            View tabView = tabs.getTabAt(i).getCustomView();
            assertEquals(activity.getString(titles[i]), ((TextView) tabView.findViewById(R.id.tv)).getText().toString());
            assertNotNull(((ImageView) tabView.findViewById(R.id.iv)).getDrawable());
            assertNotNull(activity.fragments.get(i).getView());
        }
    }
}
