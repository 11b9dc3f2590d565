package app.swipemenu;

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

}
