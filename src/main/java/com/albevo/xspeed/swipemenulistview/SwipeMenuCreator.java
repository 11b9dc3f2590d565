package com.albevo.xspeed.swipemenulistview;

/**
 * Callback whose implementer fills in the given SwipeMenu.
 */
public interface SwipeMenuCreator {

	void create(SwipeMenu menu);
}
