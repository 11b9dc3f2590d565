/*
 * Draws a ripple of concentric circles centered in the view, each ring growing and fading frame by
 * frame. A Handler loop calls invalidate() every 50 ms. Each onDraw while started draws every ring
 * and then advances it. A new ring is added when the newest one reaches width 24, and the oldest
 * is dropped once five exist. start() sets the flag and restarts the loop, while stop() and
 * detaching from the window cancel it.
 */
package com.albevo.xspeed.speedtest.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import com.albevo.xspeed.R;
import com.albevo.xspeed.util.DisplayUtil;

import java.util.ArrayList;
import java.util.List;

/***
 *  波纹
 */
public class WhewView extends View {

    private Paint paint;
    /**
     * Upper bound on a ring's width counter; a ring stops growing at 250 even if its alpha is
     * still above 0.
     */
    private int maxWidth = 250;
    private boolean isStarting = false;
    /**
     * Parallel to startWidthList: index i in both lists describes one ring, and every add and
     * remove touches both lists so their sizes stay equal.
     */
    private List<Integer> alphaList = new ArrayList<>();
    private List<Integer> startWidthList = new ArrayList<>();
    private Context mContext;

    private Handler handler;
    private Runnable runnable;

    public WhewView(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public WhewView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    public WhewView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        init();
    }

    private void init(){
        paint = new Paint();
        // Each ring's alpha is changed on this shared Paint just before that ring is drawn.
        paint.setColor(getResources().getColor(R.color.colorYellow));
        alphaList.add(100);
        startWidthList.add(0);

        // Frames are posted every 50 ms from construction on, even before start(); stop() and
        // leaving the window cancel this loop, and start() posts it again.
        handler = new Handler();
        runnable = new Runnable() {
            @Override
            public void run() {
                invalidate();
                handler.postDelayed(this, 50);
            }
        };
        handler.post(runnable);
    }

    @SuppressLint("DrawAllocation")
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        setBackgroundColor(Color.TRANSPARENT);

        if (isStarting){
            for (int i = 0 ; i < alphaList.size() ; i++){
                int alpha = alphaList.get(i);
                int width = startWidthList.get(i);
                paint.setAlpha(alpha);
                // The radius comes from width + 20 through DisplayUtil.dip2px, so a fresh ring
                // with width 0 is drawn at the size for 20, not as a point.
                canvas.drawCircle(getWidth()/2,getHeight()/2, DisplayUtil.dip2px(mContext,(width + 20)),paint);
                // A ring freezes once its alpha reaches 0 or its width reaches maxWidth; until
                // then each frame lowers alpha by 1 and widens it by 1.
                if (alpha > 0 && width < maxWidth){
                    alphaList.set(i,alpha - 1);
                    startWidthList.set(i,width + 1);
                }
            }
            // The newest ring reaches 24 after 24 frames, so a new ring starts about every 1.2 s
            // at the 50 ms frame rate.
            if (startWidthList.get(startWidthList.size()-1) == 24){
                alphaList.add(100);
                startWidthList.add(0);
            }
            // Trace: the first ring is at width 24, 48 and 72 when rings two, three and four
            // start. At 96 the fifth is added, and the first, now at alpha 4, is removed, so at
            // most four rings remain after a frame.
            if (startWidthList.size() == 5){
                startWidthList.remove(0);
                alphaList.remove(0);
            }
        }
    }

    public void start(){
        isStarting = true;
        // Removing before posting keeps repeated start() calls from running two loops at once.
        handler.removeCallbacks(runnable);
        handler.post(runnable);
    }
    public void stop(){
        isStarting = false;
        handler.removeCallbacks(runnable);
    }
    public boolean isStarting(){
        return isStarting;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        handler.removeCallbacks(runnable);
    }
}
