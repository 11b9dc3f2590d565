package com.albevo.xspeed.swipemenulistview;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class SwipeMenu {

    public Context context;
    public List<SwipeMenuItem> items;

    public SwipeMenu(Context context) {
        this.context = context;
        // Starts as an empty list, so callers can append items without a null check.
        items = new ArrayList<SwipeMenuItem>();
    }

    /**
     * Appends an item; items show in the order they were added, and that order is the index
     * passed to the item click listener.
     */
    public void addMenuItem(SwipeMenuItem item) {
        items.add(item);
    }

    /**
     * Returns the live list of items, not a copy.
     */
    public List<SwipeMenuItem> getMenuItems() {
        return items;
    }

}
