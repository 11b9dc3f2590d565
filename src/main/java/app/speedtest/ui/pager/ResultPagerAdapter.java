/*
 * Fragment pager adapter that keeps the context, page titles, fragments and ids passed in, and
 * reports how many pages FragmentStatePagerAdapter should show.
 */
package app.speedtest.ui.pager;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.List;

/**
 * Adapter for a fragment view pager
 */
public class ResultPagerAdapter extends FragmentStatePagerAdapter {
    public Context context;
    public List<String> titles;
    public List<Fragment> fragments;
    public int[] fragmentIds;

    public ResultPagerAdapter(Context context, FragmentManager fm, List<String> titles,
                              List<Fragment> fragments, int[] fragmentIds) {
        super(fm);
        this.context = context;
        this.titles = titles;
        this.fragments = fragments;
        this.fragmentIds = fragmentIds;
    }

    // page count; 0 when titles and fragments do not match
    @Override
    public int getCount() {
        // For example, 3 titles and 3 fragments give 3 pages, while 3 titles and 2 fragments give
        // none.
        if (titles.size() == fragments.size()) return fragments.size();
        return 0;
    }
}
