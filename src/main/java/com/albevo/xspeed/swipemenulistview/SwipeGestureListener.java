/*
 * Tells a SwipeMenuLayout whether the current touch ended in a qualifying horizontal fling. It
 * clears the layout's flinging flag on each press and sets it when a fling qualifies.
 */
package com.albevo.xspeed.swipemenulistview;

import android.view.GestureDetector;
import android.view.MotionEvent;

public class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {
    public final SwipeMenuLayout layout;
    public SwipeGestureListener(SwipeMenuLayout layout){
        super();
        this.layout = layout;
    }
    @Override
    public boolean onDown(MotionEvent e) {//用户手指按下
        layout.flinging = false;
        return true;
    }
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                           float velocityY) {//用户手指离开
        float distanceX = Math.abs(e1.getX() - e2.getX());
        // Needs horizontal travel above minFlingDistance and velocityX below maxFlingVelocity.
        // velocityX is signed, so travel of 150 against a minimum of 100 with velocityX -3000
        // qualifies whenever maxFlingVelocity is positive.
        if (distanceX > layout.minFlingDistance
                && velocityX < layout.maxFlingVelocity) {
            layout.flinging = true;
        }
        return super.onFling(e1, e2, velocityX, velocityY);
    }
}
