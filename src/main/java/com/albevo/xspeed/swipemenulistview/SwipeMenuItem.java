package com.albevo.xspeed.swipemenulistview;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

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
    /**
     * Width of the item in pixels; 0 until set, which leaves the item invisible.
     */
    private int width;

    public SwipeMenuItem(Context context) {
        this.context = context;
    }
    public Drawable getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Sets the icon from a drawable resource, resolved through this item's context.
     */
    public void setIcon(int resId) {
        this.icon = ContextCompat.getDrawable(context, resId);
    }

    /**
     * Sets the background from a drawable or colour resource; a colour resolves to a plain
     * colour drawable.
     */
    public void setBackground(int resId) {
        this.background = ContextCompat.getDrawable(context, resId);
    }

    public int getWidth() {
        return width;
    }

    /**
     * @param width width of the item in pixels
     */
    public void setWidth(int width) {
        this.width = width;
    }
}
