/*
 * Reads the DashboardView XML attributes once, in the constructor, and keeps them as plain values
 * that the view reads back through getters. Each attribute has a fallback when the layout leaves
 * it out: 14 sp text, a 15 dp stroke, 15 sp scale text, transparent gradient ends, and colours
 * taken from app resources.
 */
package com.albevo.xspeed.dashboardview.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;

import com.albevo.xspeed.dashboardview.R;
import com.albevo.xspeed.dashboardview.util.PxUtils;

/**
 * DashboardView的属性 文本大小 文本内容 等
 */
public class DashboardViewAttr {
    /**
     * 文本大小
     */
    private int textSize;
    /**
     * 文本内容
     */
    private String text;
    /**
     * 仪表盘画笔的宽度
     */
    private int progressStrokeWidth;
    /**
     * 文本的颜色
     */
    private int textColor;
    /**
     * 仪表盘进度的颜色
     */
    private int progressColor;
    /**
     * 进度条开始的颜色
     */
    private int startColor;
    /**
     * 进度条的结束颜色
     */
    private int endColor;
    /**
     * 起始刻度
     */
    private float startNum;
    /**
     * 最大刻度
     */
    private float maxNum;
    /**
     * 内边距
     */
    private int padding;
    /**
     * 刻度值数组
     */
    private CharSequence[] scaleStrArray;
    /**
     * 刻度值字体的颜色
     */
    private int scaleStrColor;
    /**
     * 刻度尺字体的大小
     */
    private float scaleStrSize;

    /**
     * 构造函数
     */
    DashboardViewAttr(Context context, AttributeSet attrs, int defStyleAttr) {
        // defStyleAttr lets a theme supply values the layout omits; the fourth argument, 0, means
        // there is no default style resource.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.DashboardView, defStyleAttr, 0);
        /*如果不加内容的话默认是14的字体*/
        this.textSize = array.getDimensionPixelSize(R.styleable.DashboardView_android_textSize, PxUtils.spToPx(14, context));
        // Stays null when the layout sets no text, as does scaleStrArray below when no array is
        // given.
        this.text = array.getString(R.styleable.DashboardView_android_text);
        // The dimension is already resolved to pixels; only the default 15 is taken as dp.
        this.progressStrokeWidth = (int) array.getDimension(R.styleable.DashboardView_progressStrokeWidth, PxUtils.dpToPx(15, context));
        this.textColor = array.getColor(R.styleable.DashboardView_textColor, context.getResources().getColor(R.color.textColor));
        this.startColor = array.getColor(R.styleable.DashboardView_startProgressColor, Color.TRANSPARENT);
        this.endColor = array.getColor(R.styleable.DashboardView_endProgressColor, Color.TRANSPARENT);
        // Both ends are read as whole numbers and widened to float, so the default scale runs from
        // 0 to 100.
        this.startNum=array.getInt(R.styleable.DashboardView_startNumber,0);
        this.maxNum=array.getInt(R.styleable.DashboardView_maxNumber,100);
        // Unlike the other sizes, padding is read as a plain integer and taken as dp here, so a
        // value of 8 becomes dpToPx(8) pixels.
        this.padding=  PxUtils.dpToPx(array.getInt(R.styleable.DashboardView_padding,0),context);
        this.progressColor= array.getColor(R.styleable.DashboardView_progressColor,context.getResources().getColor(R.color.skyblue));
        this.scaleStrArray=array.getTextArray(R.styleable.DashboardView_scaleStrArray);
        this.scaleStrColor=array.getColor(R.styleable.DashboardView_scaleStrColor,context.getResources().getColor(R.color.white));
        // In pixels as well; only the default 15 is taken as sp.
        scaleStrSize=array.getDimension(R.styleable.DashboardView_scaleStrSize, PxUtils.spToPx(15, context));
        // Must come after every read, because recycle hands the TypedArray back for reuse and it
        // may not be read afterwards.
        array.recycle();
    }

    public int getProgressColor() {
        return progressColor;
    }

    public int getPadding() {
        return padding;
    }

    public float getStartNumber() {
        return startNum;
    }

    public float getMaxNumber() {
        return maxNum;
    }

    public int getEndColor() {
        return endColor;
    }

    public int getStartColor() {
        return startColor;
    }

    public int getTextSize() {
        return textSize;
    }

    public String getText() {
        return text;
    }

    public int getProgressStrokeWidth() {
        return progressStrokeWidth;
    }

    public int getTextColor() {
        return textColor;
    }

    /**
     * May return null when the layout gave no scale strings, so callers must check before
     * indexing.
     */
    public CharSequence[] getScaleStrArray() {
        return scaleStrArray;
    }

    public float getScaleStrSize() {
        return scaleStrSize;
    }

    public int getScaleStrColor() {
        return scaleStrColor;
    }
}
