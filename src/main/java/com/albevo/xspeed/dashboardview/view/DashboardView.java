/*
 * Draws a gauge: a background arc with ticks and labels, a progress arc filled in proportion to
 * the value, a two-tone needle, and the value printed below the centre. It also eases the shown
 * value toward each new speed. The constructors read styled values into a DashboardAttributes, and
 * init copies them into fields and builds the paints. onSizeChanged then records the size and
 * builds the arc rectangle and gradient that onDraw reads. setSpeed starts an animator whose
 * frames write currentValue and invalidate, so each onDraw normalises currentValue against
 * startNum..maxNum and places the arc, needle and number from that one fraction.
 */
package com.albevo.xspeed.dashboardview.view;

import com.albevo.xspeed.dashboardview.util.PxUtils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import app.dashboard.view.DashboardAttributes;

import com.albevo.xspeed.dashboardview.R;

import java.math.BigDecimal;

public class DashboardView extends View {
    /**
     * Needle width in pixels, recomputed as viewWidth / 15 on every draw; e.g. a 600 px wide view
     * gives 40, which also sizes the cap circle and the text rows.
     */
    public int pointerSize;

    /**
     * Bounds of both dial arcs in coordinates centred on the view, built by updateArcRect; null
     * until the first size change.
     */
    public RectF arcRect;
    public Context context;
    public int viewWidth;
    public int viewHeight;
    /**
     * margin-主要针对圆弧，两侧方向
     */
    public int arcPadding = 30;
    //仪表盘的角度
    public int startAngle = 150;
    public int sweepAngle = 240;
    //指针
    public Paint rightPointerPaint;
    public Paint leftPointerPaint;
    public Paint shadowPaint;
    public Paint progressPaint;
    public Paint insideCirclePaint;
    public Paint scalePaint;
    public Paint textPaint;
    public Paint labelPaint;
    /**
     * Value currently shown, in startNum..maxNum units; written by each animation frame and by
     * onVisibilityChanged.
     */
    public float currentValue;
    public int startColor;
    public int endColor;
    /**
     * Number of tick marks across the sweep; with a label array it is (labels - 1) * labelInterval
     * + 1, otherwise 36.
     */
    public int tickCount;
    public String text = "";
    public int textSize;
    public int textColor;
    public int strokeWidth;
    /**
     * Distance from the start of a long tick to its label, 7 dp converted to pixels.
     */
    public int textOffset;
    /**
     * Every labelInterval-th tick is long and may carry a label.
     */
    public int labelInterval;
    public float startNum;
    public float maxNum;
    /**
     * Labels for the long ticks, in order from the start angle; init leaves an empty array when
     * none are configured.
     */
    public CharSequence[] scaleStrings = null;
    public int progressColor;
    public DashboardAttributes attrs;

    // 目标值
    public float targetValue = 0;
    /**
     * Animator moving currentValue toward the latest speed; replaced on each setSpeed.
     */
    public ValueAnimator speedAnimator;

    public DashboardView(Context context) {
        this(context, null);
        init(context);
    }

    public DashboardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        init(context);
    }

    public DashboardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.attrs = new DashboardAttributes(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Copies the styled attributes into fields and creates the paints; it needs attrs, which only
     * the three-argument constructor sets, and the other constructors reach it through that one
     * first.
     */
    public final void init(Context context) {
        this.context = context;
        // viewWidth is still 0 before layout, so this gives 0 until onDraw recomputes it.
        pointerSize = viewWidth / 15;

        scaleStrings = attrs.scaleStrArray;
        labelInterval = 5;
        if (scaleStrings != null && scaleStrings.length != 0) {
            // Example: 8 labels give (8 - 1) * 5 + 1 = 36 ticks, and ticks 0, 5, ..., 35 carry
            // labels 0 to 7.
            tickCount = (scaleStrings.length - 1) * labelInterval + 1;
        } else {
            scaleStrings = new String[]{};
            tickCount = 36;
        }

        this.textSize = attrs.textSize;
        this.textColor = attrs.textColor;
        this.text = attrs.text;

        this.strokeWidth = attrs.progressStrokeWidth;
        this.startColor = attrs.startProgressColor;
        this.endColor = attrs.endProgressColor;
        this.startNum = attrs.startNumber;
        this.maxNum = attrs.maxNumber;
        this.progressColor = attrs.progressColor;

        if (attrs.getPadding() == 0) {
            // A zero padding from the attributes insets the arc by the stroke width plus 10, e.g.
            // 30 for a 20 px stroke.
            this.arcPadding = 10 + strokeWidth;
        } else {
            this.arcPadding = attrs.getPadding();
        }

        shadowPaint = new Paint();

        shadowPaint.setAntiAlias(true);
        shadowPaint.setStrokeWidth(strokeWidth);
        shadowPaint.setStyle(Paint.Style.STROKE);
        shadowPaint.setStrokeCap(Paint.Cap.ROUND);
        shadowPaint.setColor(getResources().getColor(R.color.shadow));
        shadowPaint.setDither(true);

        progressPaint = new Paint();
        progressPaint.setAntiAlias(true);
        progressPaint.setStrokeWidth(strokeWidth);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(this.progressColor);
        progressPaint.setDither(true);

        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(textColor);
        textPaint.setStrokeWidth(1);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setDither(true);

        scalePaint = new Paint();
        scalePaint.setAntiAlias(true);
        scalePaint.setColor(getResources().getColor(R.color.scale));
        scalePaint.setStrokeWidth(2);
        scalePaint.setStyle(Paint.Style.FILL);

        scalePaint.setDither(true);

        rightPointerPaint = new Paint();
        rightPointerPaint.setAntiAlias(true);
        rightPointerPaint.setColor(getResources().getColor(R.color.rightRight));
        rightPointerPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        rightPointerPaint.setDither(true);

        leftPointerPaint = new Paint();
        leftPointerPaint.setAntiAlias(true);
        leftPointerPaint.setColor(getResources().getColor(R.color.leftRight));
        leftPointerPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        leftPointerPaint.setDither(true);

        insideCirclePaint = new Paint();
        insideCirclePaint.setAntiAlias(true);
        insideCirclePaint.setColor(getResources().getColor(R.color.insideCircle));
        insideCirclePaint.setStyle(Paint.Style.FILL);
        insideCirclePaint.setDither(true);

        labelPaint = new Paint();
        labelPaint.setAntiAlias(true);
        labelPaint.setStyle(Paint.Style.FILL);
        labelPaint.setTextAlign(Paint.Align.LEFT);
        labelPaint.setColor(attrs.scaleStrColor);
        labelPaint.setTextSize(attrs.scaleStrSize);

        textOffset = PxUtils.dpToPx(7, this.context);
    }

    /**
     * The tick pass and the needle pass each rotate inside their own save/restore, so the arcs and
     * the two text rows are drawn unrotated around the centre.
     */
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // 当前值按量程归一化，不改动 currentValue 本身
        float value = (currentValue - startNum) / (maxNum - startNum);
        // All later coordinates are relative to the view centre, matching arcRect and the gradient
        // centre at (0, 0).
        canvas.translate(viewWidth / 2, viewHeight / 2);
        //绘制刻度线
        canvas.save();
        // With the default angles this turns the canvas by -120 degrees, which moves straight up,
        // where each tick is drawn, onto the arc's 150 degree start.
        canvas.rotate(-(180 - startAngle + 90), 0, 0);
        // Negative, so above the centre; e.g. a 600 px tall view, arcPadding 30, a 20 px stroke
        // and no view padding give -250, inside the arc stroke whose inner edge lies at radius
        // 260.
        int tickRadius = -viewHeight / 2 + arcPadding + strokeWidth;
        // The first and last ticks sit on the two ends of the sweep; 36 ticks over 240 degrees
        // give 240 / 35 ≈ 6.86 degrees each.
        float degreesPerTick = sweepAngle / ((tickCount - 1) * 1.0f);
        int scaleStrIndex;
        for (int j = 0; j < tickCount; j++) {
            canvas.save();
            canvas.rotate(j * degreesPerTick, 0, 0);
            // Long ticks run 20 px and short ones 10 px, both starting 5 px inward from
            // tickRadius.
            if (j == 0 || (j % labelInterval == 0)) {
                canvas.drawLine(0, tickRadius + 5, 0f, tickRadius + 25, scalePaint);
                // The label index is j / labelInterval; a label array shorter than the ticks
                // leaves the later long ticks without a label.
                if (scaleStrings.length > j / labelInterval) {
                    scaleStrIndex = j / labelInterval;
                    String label = scaleStrings[scaleStrIndex].toString();
                    Paint.FontMetricsInt fm = labelPaint.getFontMetricsInt();
                    // The baseline lies textOffset plus half the font height further toward the
                    // centre than the tick start, and the label turns with its tick because the
                    // canvas is rotated.
                    int baseline = textOffset + tickRadius + (fm.bottom - fm.top) / 2;
                    // Centres the label on the tick line; an empty label counts as width 0.
                    float textWidth = TextUtils.isEmpty(label) ? 0.0f : labelPaint.measureText(label);
                    canvas.drawText(label, -textWidth / 2, baseline, labelPaint);
                }
            } else {
                canvas.drawLine(0, tickRadius + 5, 0f, tickRadius + 15, scalePaint);
            }
            canvas.restore();
        }
        canvas.restore();

        // Example: startNum 0, maxNum 100 and currentValue 25 give value 0.25, so the progress arc
        // sweeps 240 * 0.25 = 60 degrees from 150. Values above 1 are capped at 1 for the arc and
        // the needle, and the arc is skipped at 0 or below.
        float progressFraction = value;
        //绘制仪表盘背景色
        canvas.drawArc(arcRect, startAngle, sweepAngle, false, shadowPaint);

        //绘制进度
        progressFraction = progressFraction > 1f ? 1f : progressFraction;
        if (progressFraction > 0)
            canvas.drawArc(arcRect, startAngle, sweepAngle * progressFraction, false, progressPaint);

        //绘制指针
        float proportion = value > 1f ? 1f : value;
        pointerSize = viewWidth / 15;
        //大圆度角(角圆形)为180度
        RectF pointerCapOval = new RectF(-pointerSize / 2, -pointerSize / 2, pointerSize / 2, pointerSize / 2);
        // The needle is built pointing down (+y), and the canvas is turned by -180 + (proportion -
        // 0.5) * sweepAngle. With 240 degrees, 0 gives -300 (pointing at 150 degrees), 0.5 gives
        // -180 (straight up) and 1 gives -60 (pointing at 30 degrees, the sweep's end).
        canvas.save();
        //角
        canvas.rotate(-180 + (proportion - .5f) * sweepAngle, 0, 0);
        //右侧路径
        Path rightArcPath = new Path();
        // Each half runs from the bottom of the cap circle to its top, along a quarter of the
        // circle to one side point, out along the centre line to a tip at the tick radius, and
        // back. The first covers the negative-x side and the second the positive-x side, each in
        // its own colour.
        rightArcPath.moveTo(0, pointerSize / 2);
        rightArcPath.arcTo(pointerCapOval, 270, -90);
        rightArcPath.lineTo(0, viewHeight / 2 - arcPadding - strokeWidth);
        rightArcPath.lineTo(0, pointerSize / 2);
        rightArcPath.close();

        //左侧路径
        Path leftArcPath = new Path();
        leftArcPath.moveTo(0, pointerSize / 2);
        leftArcPath.arcTo(pointerCapOval, 270, +90);
        leftArcPath.lineTo(0, viewHeight / 2 - arcPadding - strokeWidth);
        leftArcPath.lineTo(0, pointerSize / 2);
        leftArcPath.close();

        //圆
        Path insideCirclePath = new Path();
        // The centre dot has a quarter of the needle width and is drawn last, so it covers the
        // inner ends of both halves.
        insideCirclePath.addCircle(0, 0, pointerSize / 4, Path.Direction.CW);

        canvas.drawPath(leftArcPath, leftPointerPaint);
        canvas.drawPath(rightArcPath, rightPointerPaint);
        canvas.drawPath(insideCirclePath, insideCirclePaint);

        canvas.restore();
        float progress = value;
        float textWidth;
        // Text rows are placed from the needle size: pointerSize 40 gives textY 80 + 2 = 82, the
        // caption baseline at 82 * 1.8 ≈ 147.6 and the number at 82 * 2.5 = 205 below the centre.
        int textY = (pointerSize * 2 + pointerSize / 20);
        // The size is reset every frame because the number row below enlarges the same paint to
        // 1.5 times.
        textPaint.setTextSize(textSize);
        textWidth = textPaint.measureText(text);
        //文字
        canvas.drawText(text, -textWidth / 2, textY * 1.8f, textPaint);
        //数字
        textPaint.setTextSize(textSize * 1.5f);
        // This maps the normalised value back into the startNum..maxNum range for display, rounded
        // to two decimals, so the shown number is currentValue.
        progress = startNum + ((maxNum - startNum) * progress);
        // BigDecimal keeps the float's exact binary value, so HALF_DOWN rounds that expansion;
        // e.g. 42.5 prints as 42.50.
        BigDecimal bg = new BigDecimal(progress);
        String valueText = bg.setScale(2, BigDecimal.ROUND_HALF_DOWN).toString();
        canvas.drawText(valueText, -textPaint.measureText(valueText) / 2, textY * 2.5f, textPaint);
    }

    /**
     * Both dimensions go through measureDimension independently, so width and height may differ.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = measureDimension(widthMeasureSpec);
        int height = measureDimension(heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    public final int measureDimension(int measureSpec) {
        int measureMode = MeasureSpec.getMode(measureSpec);
        int measureValue = MeasureSpec.getSize(measureSpec);
        int measureSize;
        // A mode other than EXACTLY, including AT_MOST, falls back to a
        // fixed 200 (converted by PxUtils.dpToPx).
        if (measureMode == MeasureSpec.EXACTLY) measureSize = measureValue;
        else {

            measureSize = PxUtils.dpToPx(200, context);
        }
        return measureSize;
    }

    /**
     * Records the laid-out size and rebuilds the arc rectangle and gradient, both of which depend
     * on it.
     */
    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = getWidth();
        viewHeight = getHeight();
        updateArcRect();
    }

    public final void updateArcRect() {
        // Every edge is derived from viewHeight, as the ticks and the pointer are, so the arc stays
        // a circle on them when width and height differ.
        float left = -viewHeight / 2 + arcPadding + getPaddingLeft();
        float top = -viewHeight / 2 + arcPadding + getPaddingTop();
        float right = viewHeight / 2 - arcPadding - getPaddingRight();
        float bottom = viewHeight / 2 - arcPadding - getPaddingBottom();
        // Example: a 600 px tall view with arcPadding 30 and no view padding gives the square
        // -270..270.
        arcRect = new RectF(left, top, right, bottom);
        // Rebuilding the rect always refreshes the gradient, which is how both colour setters
        // reach it.
        updateGradient();
    }

    private void updateGradient() {
        // A colour of 0 at either end leaves progressPaint with its solid progressColor, or with
        // any shader set earlier.
        if (startColor != 0 && endColor != 0) {
            int[] colors = new int[]{startColor, endColor};
            // Centred at (0, 0), the translated view centre. The 90 degree turn puts the colour
            // seam at the bottom, inside the gap between the arc's ends at 30 and 150 degrees with
            // the default angles.
            SweepGradient shader = new SweepGradient(0, 0, colors, null);
            Matrix matrix = new Matrix();
            matrix.preRotate(90, 0, 0);
            shader.setLocalMatrix(matrix);
            progressPaint.setShader(shader);
        }
    }

    /**
     * Takes effect on the next draw; nothing here requests a redraw.
     */
    public void setMaxNum(float maxNum) {
        this.maxNum = maxNum;
    }

    public void setStartColor(int startColor) {
        this.startColor = startColor;
        updateArcRect();
    }

    public void setEndColor(int endColor) {
        this.endColor = endColor;
        updateArcRect();
    }

    public void setStartNum(float startNum) {
        this.startNum = startNum;
    }
    /**
     * Labels are still matched to ticks by j / labelInterval over the tickCount set in init;
     * tickCount is not recomputed here.
     */
    public void setScaleStrArray(CharSequence[] scaleStrings) {
        this.scaleStrings = scaleStrings;
    }

    public void setTextSize(int textSize) {
        // Input is in sp and stored in pixels.
        this.textSize = PxUtils.spToPx(textSize, context);
        invalidate();
    }

    /**
     * onDraw reads the colour from the paint, so the paint is updated directly; no redraw is
     * requested.
     */
    public void setTextColor(int textColor) {
        this.textColor = textColor;
        textPaint.setColor(textColor);
    }

    @Override
    public void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Snaps the shown value to the last target whose animation ended, dropping any in-between
        // animated value.
        currentValue = targetValue;
    }

    public void setText(String text) {
        this.text = text;
        invalidate();
    }

    public void setSpeed(float speed) {
        setAnimator(speed);
    }

    private void setAnimator(final float target) {

        // Each new speed restarts a 250 ms animation from the currently shown value, so a
        // cancelled one doesn't make the dial jump.
        if (speedAnimator != null && speedAnimator.isRunning()) {
            speedAnimator.cancel();
        }
        speedAnimator = ValueAnimator.ofFloat(currentValue, target).setDuration(250);
        speedAnimator.setInterpolator(new DecelerateInterpolator());

        speedAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each frame stores the raw value and redraws; onDraw does the normalising.
                currentValue = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        speedAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // ValueAnimator.cancel() also delivers onAnimationEnd, so a cancelled run still
                // records its own target before the next one starts.
                targetValue = target;
                // After a run the value is clamped to 0..maxNum; e.g. a speed of 120 with maxNum
                // 100 animates up to 120 and then snaps back to 100.
                if (currentValue < 0) {
                    currentValue = 0;
                    invalidate();
                }
                if (currentValue > maxNum) {
                    currentValue = maxNum;
                    invalidate();
                }
            }
        });
        speedAnimator.start();
    }
}
