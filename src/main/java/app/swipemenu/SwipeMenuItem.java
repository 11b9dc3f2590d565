package app.swipemenu;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * Plain holder with public fields; an unset icon or title stays null, so both getters may return
 * null.
 */
public class SwipeMenuItem {

    public Context context;
    public int id;
    public String title;
    public Drawable icon;
    public Drawable background;
    public int titleColor;
    public int titleSize;

    public SwipeMenuItem(Context context) {
        this.context = context;
    }
    public Drawable getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }
}
