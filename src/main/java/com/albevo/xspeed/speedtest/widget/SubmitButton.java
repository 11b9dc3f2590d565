package com.albevo.xspeed.speedtest.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.albevo.xspeed.R;

import speedtest.presenter.anim.ButtonAnimEndListener;
import speedtest.presenter.anim.ButtonColorListener;

/***
 *  提交按钮: a round-cornered button with a label that, when tapped, shrinks into a circle, shows a
 *  rotating loading arc and at last a check (success) or a cross (failure).
 *
 *  States: 0 idle, 1 start (morphing into the circle), 2 loading, 3 result. The fields the
 *  animation listeners in speedtest.presenter.anim write are public.
 */
public class SubmitButton extends View {

    /** Idle: the button with its label; only in this state does a tap do anything. */
    public static final int STATE_IDLE = 0;
    /** The start animation is morphing the button into a circle. */
    public static final int STATE_START = 1;
    /** Loading: ButtonAnimEndListener sets this state when the start animation ends. */
    public static final int STATE_LOADING = 2;
    /** The result (check or cross) is being or has been shown. */
    public static final int STATE_RESULT = 3;

    /** Mode in which the loading circle stays still instead of running the endless loop. */
    public static final int MODE_NO_LOOP = 1;

    /**
     * Milliseconds for the morph into the circle and for the result colour change.
     */
    private static final long START_DURATION = 300;
    private static final long RESULT_DURATION = 400;
    /** The loading arc's length in degrees. */
    private static final float LOOP_SWEEP = 100f;

    private static final int SUCCESS_COLOR = Color.parseColor("#2ECC71");
    private static final int FAILURE_COLOR = Color.parseColor("#E74C3C");

    /** One of the STATE_ constants. */
    public int state = STATE_IDLE;
    /** 0 runs the endless loading loop, MODE_NO_LOOP (1) does not. */
    public int mode = 0;
    /** True once doResult has been called for the current tap; cleared by reset(). */
    public boolean finished = false;
    /** The endless loading animator; created and started by ButtonAnimEndListener. */
    public ValueAnimator loopAnimator;
    /** The colour the button body is filled with now. */
    public int currentColor;
    /** The colour the result animation moves currentColor to. */
    public int targetColor;
    /** Stroke paint of the loading arc and the result mark. */
    public Paint paint;
    /** Position of the loading arc, 0 to 1 for one turn; set by ButtonProgressListener. */
    public float loopFraction = 0f;

    private Paint bgPaint;
    private Paint textPaint;
    private final RectF rect = new RectF();
    private final Path markPath = new Path();

    private CharSequence text = "";
    private int idleColor;
    private int markColor;
    private float cornerRadius;

    /** 0 for the full button, 1 for the circle; driven by the start animation. */
    private float morphFraction = 0f;
    /** The result that doResult received for the current tap. */
    private boolean succeeded = false;
    /** Keeps OnResultEndListener to one call per result animation. */
    private boolean resultNotified = false;

    private ValueAnimator startAnimator;
    private ValueAnimator colorAnimator;
    private OnResultEndListener onResultEndListener;

    /**
     * Called once when the result (check or cross) animation has ended.
     */
    public interface OnResultEndListener {
        void onResultEnd();
    }

    public SubmitButton(Context context) {
        super(context);
        init(null);
    }

    public SubmitButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public SubmitButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    /**
     * Resources.getColor without a theme is deprecated on newer APIs but still returns the
     * resource colour.
     */
    @SuppressWarnings("deprecation")
    private void init(AttributeSet attrs) {
        idleColor = getResources().getColor(R.color.colorBlue);
        markColor = getResources().getColor(R.color.colorWhite);
        // The label defaults to the same colour as the mark unless the layout sets textColor.
        int textColor = markColor;
        float textSize = sp(16);

        if (attrs != null) {
            // obtainStyledAttributes needs the ids in ascending order: textSize, textColor, text.
            TypedArray a = getContext().obtainStyledAttributes(attrs, new int[]{
                    android.R.attr.textSize, android.R.attr.textColor, android.R.attr.text});
            // An attribute the layout leaves out keeps the default computed above.
            textSize = a.getDimension(0, textSize);
            textColor = a.getColor(1, textColor);
            CharSequence label = a.getText(2);
            // Without a text attribute the label stays empty, and drawLabel then draws nothing.
            if (label != null) {
                text = label;
            }
            a.recycle();
        }

        currentColor = idleColor;
        targetColor = idleColor;
        cornerRadius = dp(6);

        bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bgPaint.setStyle(Paint.Style.FILL);

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(textColor);
        textPaint.setTextSize(textSize);
        textPaint.setTextAlign(Paint.Align.CENTER);

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeWidth(dp(3));
        paint.setColor(markColor);

        // Clickable so that a tap reaches performClick, which is what leaves the idle state.
        setClickable(true);
        setFocusable(true);
    }

    public void setOnResultEndListener(OnResultEndListener listener) {
        onResultEndListener = listener;
    }

    /**
     * An idle button starts morphing into the loading circle and then calls the click listener, so
     * a listener that calls doResult at once finds the button in state 1. A button that is not
     * idle ignores the tap and calls no listener.
     */
    @Override
    public boolean performClick() {
        if (state != STATE_IDLE) {
            return false;
        }
        startAnimation();
        return super.performClick();
    }

    private void startAnimation() {
        state = STATE_START;
        // Clears a result left over from an earlier tap, so ButtonAnimEndListener does not finish
        // at once.
        finished = false;
        morphFraction = 0f;
        startAnimator = ValueAnimator.ofFloat(0f, 1f);
        startAnimator.setDuration(START_DURATION);
        startAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                morphFraction = (Float) valueAnimator.getAnimatedValue();
                invalidate();
            }
        });
        // Sets state 2 and starts the loop at the end, or calls finish() if a result came already.
        startAnimator.addListener(new ButtonAnimEndListener(this));
        startAnimator.start();
        invalidate();
    }

    /**
     * Takes the result for a tapped button. An untapped (idle) button, or one that shows a result
     * already, ignores it. While the start animation runs, the result is only stored and
     * ButtonAnimEndListener calls finish() when it ends; while loading, finish() runs at once.
     *
     * @param ok true shows success (a check), false failure (a cross)
     */
    public void doResult(boolean ok) {
        if (state == STATE_IDLE || state == STATE_RESULT) {
            return;
        }
        succeeded = ok;
        finished = true;
        // In state 1 the result only waits; ButtonAnimEndListener picks it up when the morph ends.
        if (state == STATE_LOADING) {
            finish();
        }
    }

    /**
     * Stops the loading loop and animates the body colour to the success or failure colour with a
     * check or a cross; OnResultEndListener is called once when that animation ends. Does nothing
     * on an idle button or one that shows a result already.
     */
    public void finish() {
        if (state == STATE_IDLE || state == STATE_RESULT) {
            return;
        }
        // Set here too, so a direct call works without doResult; succeeded then holds its last
        // value, false after reset, which draws a cross.
        finished = true;
        // Stops the loop so no further loop update moves the arc behind the mark.
        stopLoop();
        state = STATE_RESULT;
        // The result is always drawn on the full circle.
        morphFraction = 1f;
        // Re-arms the one-shot end notification for this result.
        resultNotified = false;
        targetColor = succeeded ? SUCCESS_COLOR : FAILURE_COLOR;

        // ArgbEvaluator blends each ARGB channel; halfway through, every channel is the midpoint
        // of its two ends.
        colorAnimator = ValueAnimator.ofObject(new ArgbEvaluator(), currentColor, targetColor);
        colorAnimator.setDuration(RESULT_DURATION);
        colorAnimator.addUpdateListener(new ButtonColorListener(this));
        colorAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                notifyResultEnd();
            }
        });
        colorAnimator.start();
        invalidate();
    }

    private void notifyResultEnd() {
        if (resultNotified) {
            return;
        }
        // Set first: the listener may call reset() on this button.
        resultNotified = true;
        if (onResultEndListener != null) {
            onResultEndListener.onResultEnd();
        }
    }

    /**
     * Cancels every animation without calling its end listeners and returns to the idle button.
     */
    public void reset() {
        // Listeners go before cancel(), which would otherwise run ButtonAnimEndListener's and the
        // result animation's onAnimationEnd.
        cancel(startAnimator);
        // Nulled so a later reset or finish does not cancel the same animator twice.
        startAnimator = null;
        stopLoop();
        cancel(colorAnimator);
        colorAnimator = null;

        state = STATE_IDLE;
        finished = false;
        succeeded = false;
        resultNotified = false;
        morphFraction = 0f;
        loopFraction = 0f;
        // Public fields that listeners write go back to their start values as well.
        currentColor = idleColor;
        targetColor = idleColor;
        paint.setColor(markColor);
        invalidate();
    }

    private void stopLoop() {
        cancel(loopAnimator);
        loopAnimator = null;
    }

    /**
     * Null-safe; listeners are removed first, so cancel() reaches no listener.
     */
    private static void cancel(ValueAnimator animator) {
        if (animator != null) {
            animator.removeAllListeners();
            animator.removeAllUpdateListeners();
            animator.cancel();
        }
    }

    /**
     * wrap_content gives the label plus some room, at least 48dp high.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A label 100px wide at density 2 measures 100 + 96 = 196px, plus padding.
        int width = (int) (textPaint.measureText(text, 0, text.length()) + dp(48))
                + getPaddingLeft() + getPaddingRight();
        // The larger of 48dp and one line plus 24dp: at density 2 with a 40px line, max(96, 88) =
        // 96px.
        int height = (int) Math.max(dp(48), textPaint.getFontSpacing() + dp(24))
                + getPaddingTop() + getPaddingBottom();
        // resolveSize keeps an EXACTLY size and caps the wrapped size at an AT_MOST limit.
        setMeasuredDimension(resolveSize(Math.max(width, getSuggestedMinimumWidth()), widthMeasureSpec),
                resolveSize(Math.max(height, getSuggestedMinimumHeight()), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float width = getWidth() - getPaddingRight() - left;
        float height = getHeight() - getPaddingBottom() - top;
        // Padding as large as the view leaves no room to draw.
        if (width <= 0 || height <= 0) {
            return;
        }
        float cx = left + width / 2;
        float cy = top + height / 2;
        float diameter = Math.min(width, height);

        // The body shrinks from the full button to a circle of the smaller side.
        float bodyWidth = width - (width - diameter) * morphFraction;
        // A 300x100 button at morphFraction 0.5 gives a 200x100 body, and at 1 a 100x100 circle.
        float bodyHeight = height - (height - diameter) * morphFraction;
        // The corner grows from cornerRadius to half the diameter, capped at half the shorter body
        // side; with cornerRadius 12 and diameter 100, at 0.5 it is 31.
        float radius = Math.min(cornerRadius + (diameter / 2 - cornerRadius) * morphFraction,
                Math.min(bodyWidth, bodyHeight) / 2);
        rect.set(cx - bodyWidth / 2, cy - bodyHeight / 2, cx + bodyWidth / 2, cy + bodyHeight / 2);
        bgPaint.setColor(currentColor);
        canvas.drawRoundRect(rect, radius, radius, bgPaint);

        switch (state) {
            case STATE_IDLE:
            case STATE_START:
                // The label fades as the body morphs: full at 0, gone once it is a circle.
                drawLabel(canvas, cx, cy, 1f - morphFraction);
                break;
            case STATE_LOADING:
                drawLoop(canvas, cx, cy, diameter);
                break;
            case STATE_RESULT:
                drawMark(canvas, cx, cy, diameter);
                break;
            default:
                break;
        }
    }

    private void drawLabel(Canvas canvas, float cx, float cy, float alpha) {
        if (text.length() == 0 || alpha <= 0f) {
            return;
        }
        // Alpha 0.5 gives 127, since the cast drops the .5 of 127.5.
        textPaint.setAlpha((int) (255 * alpha));
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // Ascent is negative, so this centres the glyphs on cy: ascent -30 and descent 8 put the
        // baseline at cy + 11.
        float baseline = cy - (fm.ascent + fm.descent) / 2;
        canvas.drawText(text, 0, text.length(), cx, baseline, textPaint);
    }

    private void drawLoop(Canvas canvas, float cx, float cy, float diameter) {
        // Inset by twice the stroke width so the arc stays inside the circle; a circle too small
        // for that draws no arc.
        float r = diameter / 2 - paint.getStrokeWidth() * 2;
        if (r <= 0) {
            return;
        }
        rect.set(cx - r, cy - r, cx + r, cy + r);
        // Angle 0 is 3 o'clock, so -90 starts the arc at 12 o'clock when loopFraction is 0, going
        // clockwise one full turn as it reaches 1.
        canvas.drawArc(rect, 360f * loopFraction - 90f, LOOP_SWEEP, false, paint);
    }

    private void drawMark(Canvas canvas, float cx, float cy, float diameter) {
        // The check spans half the diameter: a 100px circle gives s = 25, from cx - 25 to cx + 25.
        float s = diameter / 4;
        markPath.reset();
        if (succeeded) {
            markPath.moveTo(cx - s, cy);
            markPath.lineTo(cx - s / 3, cy + s * 2 / 3);
            markPath.lineTo(cx + s, cy - s * 2 / 3);
        } else {
            // Each cross arm reaches 3/4 of s from the centre; with s = 25 that is 18.75.
            float c = s * 3 / 4;
            markPath.moveTo(cx - c, cy - c);
            markPath.lineTo(cx + c, cy + c);
            markPath.moveTo(cx + c, cy - c);
            markPath.lineTo(cx - c, cy + c);
        }
        canvas.drawPath(markPath, paint);
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }

    private float sp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value,
                getResources().getDisplayMetrics());
    }
}
