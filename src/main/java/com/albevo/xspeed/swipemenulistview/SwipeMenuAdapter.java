package com.albevo.xspeed.swipemenulistview;

import android.widget.BaseAdapter;

/**
 * Swiping is on for every adapter by default; subclasses override this to turn it off.
 */
public abstract class SwipeMenuAdapter extends BaseAdapter {

	/**
	 * Whether to turn on sliding
	 * @return true on; false off
	 */
	public boolean isSwipeEnabled() {
		return true;
	}
}
