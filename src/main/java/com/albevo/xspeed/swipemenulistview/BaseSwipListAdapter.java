/*
 * Base list adapter where every row can swipe unless a subclass overrides.
 */
package com.albevo.xspeed.swipemenulistview;

import android.widget.BaseAdapter;

public abstract class BaseSwipListAdapter extends BaseAdapter {

	public boolean getSwipEnableByPosition(int position) {
		return true;
	}

}
