/*
 * Converts dp and sp values to whole pixels using the display metrics of the given context.
 */
package com.albevo.xspeed.dashboardview.util;

import android.content.Context;
import android.util.TypedValue;

public class PxUtils {

    public static int dpToPx(int dp, Context context) {
        // The int cast truncates the result: 1 dp at density 1.5 gives 1.5, which becomes 1.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }

    public static int spToPx(int sp, Context context) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
                context.getResources().getDisplayMetrics());
    }
}
