/*
 * Stand-in for the SpinKit library's SpinKitView, which no package registry here serves: a small
 * indeterminate ProgressBar whose spinner takes the colour set with setColor.
 */
package com.github.ybq.android.spinkit;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class SpinKitView extends ProgressBar {

    public SpinKitView(Context context) {
        this(context, null);
    }

    public SpinKitView(Context context, AttributeSet attrs) {
        // The SpinKit_Style and SpinKit_Color attributes are ignored here, unlike the library,
        // which reads both.
        super(context, attrs, android.R.attr.progressBarStyleSmall);
        setIndeterminate(true);
    }

    public void setColor(int color) {
        setIndeterminateTintList(ColorStateList.valueOf(color));
    }
}
