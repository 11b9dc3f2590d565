/*
 * Copies the DashboardView attributes from one view's XML and style into public fields. All of
 * them are read in the constructor from a single TypedArray. Sizes given in dp or sp, and their
 * defaults, are turned into pixels here, so the fields hold pixel values ready for drawing.
 */
package app.dashboard.view;

import com.albevo.xspeed.dashboardview.util.PxUtils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;

import com.albevo.xspeed.dashboardview.R;

public class DashboardAttributes {

	public DashboardAttributes(Context context, AttributeSet attrs, int defStyle) {
		// defStyle names a theme attribute to fall back on; a default style resource of 0 means no
		// style resource is used.
		TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.DashboardView, defStyle, 0);
		// Text size is read in pixels; the default is 14 sp.
		this.textSize = array.getDimensionPixelSize(R.styleable.DashboardView_android_textSize,
				PxUtils.spToPx(14, context));
		// Null when the attribute is not set.
		this.text = array.getString(R.styleable.DashboardView_android_text);

		// Stroke width is read in pixels, default 15 dp, and truncated to int.
		this.progressStrokeWidth = (int) array.getDimension(R.styleable.DashboardView_progressStrokeWidth,
				PxUtils.dpToPx(15, context));
		this.textColor = array.getColor(R.styleable.DashboardView_textColor, context.getResources().getColor(R.color.textColor));

		this.startProgressColor = array.getColor(R.styleable.DashboardView_startProgressColor, Color.TRANSPARENT);
		this.endProgressColor = array.getColor(R.styleable.DashboardView_endProgressColor, Color.TRANSPARENT);
		// Read as ints but kept in float fields; with no attributes set, the scale runs from 0 to
		// 100.
		this.startNumber = array.getInt(R.styleable.DashboardView_startNumber, 0);
		this.maxNumber = array.getInt(R.styleable.DashboardView_maxNumber, 100);
		// Padding is a plain integer taken as dp, so a value of 10 becomes the pixel size of 10 dp
		// on this screen.
		this.padding = PxUtils.dpToPx(
				array.getInt(R.styleable.DashboardView_padding, 0),
				context
		);
		this.progressColor = array.getColor(R.styleable.DashboardView_progressColor, context.getResources().getColor(R.color.skyblue));
		// Null when no array is given.
		this.scaleStrArray = array.getTextArray(R.styleable.DashboardView_scaleStrArray);
		this.scaleStrColor = array.getColor(R.styleable.DashboardView_scaleStrColor, context.getResources().getColor(R.color.white));
		// Label size is read in pixels; the default is 15 sp.
		this.scaleStrSize = array.getDimension(R.styleable.DashboardView_scaleStrSize, PxUtils.spToPx(15, context));

		// Every read must come before this call, because the array cannot be used once it is
		// recycled.
		array.recycle();
	}

	public int getPadding() {
		return padding;
	}

	public int textSize;
	public String text;
	public int progressStrokeWidth;
	public int textColor;
	public int startProgressColor;
	public int endProgressColor;
	public float startNumber;
	public float maxNumber;
	public int padding;
	public int progressColor;
	public CharSequence[] scaleStrArray;
	public int scaleStrColor;
	public float scaleStrSize;

}
