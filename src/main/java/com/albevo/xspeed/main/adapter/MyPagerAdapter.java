/*
 * Supplies fragments to a ViewPager and builds the matching tab views. getItem and getCount serve
 * pages from the fragment list, while getTabView inflates a tab layout with the title and a tinted
 * icon at the same index. The title list, fragment list and icon array are kept as given and read
 * by position, so they must stay aligned.
 */
package com.albevo.xspeed.main.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.core.graphics.drawable.DrawableCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.albevo.xspeed.R;

import java.util.List;

public class MyPagerAdapter extends FragmentStatePagerAdapter {
    private Context mContext;
    private List<String> mTitles;
    private List<Fragment> mFragments;
    private int[] imageRes;

    public MyPagerAdapter(Context context, FragmentManager fm,
                          List<String> titles, List<Fragment> fragments, int[] imageRes) {
        super(fm);
        this.mContext = context;
        this.mTitles = titles;
        this.mFragments = fragments;
        this.imageRes = imageRes;
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        // Mismatched lists yield no pages at all: 3 titles with 2 fragments give a count of 0.
        return mTitles.size() == mFragments.size() ? mFragments.size() : 0;
    }

    /**
     * Builds a custom tab view; position must be valid for both mTitles and imageRes or this throws.
     */
    public View getTabView(int position) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.item_table,null);
        TextView tv = v.findViewById(R.id.tv);
        ImageView img = v.findViewById(R.id.iv);
        tv.setText(mTitles.get(position));
        Drawable drawable = DrawableCompat.wrap(mContext.getResources().getDrawable(imageRes[position]));
        // Tinting the wrapped drawable with a color selector lets the icon color follow the tab's
        // state.
        DrawableCompat.setTintList(drawable, mContext.getResources().getColorStateList(R.color.selector_tab_imgcolor));
        img.setImageDrawable(drawable);
        return v;
    }
}
