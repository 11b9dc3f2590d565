/*
 * Plays a looping two-part effect: one view shrinks to 95% and back, while another grows to 130%
 * and fades out, each cycle lasting 2500 ms. All five animators share one AnimatorSet, which the
 * lifecycle owner starts on ON_START and ends on ON_STOP. show and hide add the expanding view's
 * visibility and a restart on top of that.
 */
package com.albevo.xspeed.speedtest.animation;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.OnLifecycleEvent;

/**
 * Animation
 */
public class WhewAnimation implements LifecycleObserver {

    public AnimatorSet animatorSet;
    public View pulseView;
    public View expandView;

    public WhewAnimation(View expand, View pulse, LifecycleOwner lifecycleOwner) {
        expandView = expand;
        pulseView = pulse;
        animatorSet = new AnimatorSet();
        ObjectAnimator pulseScaleY = ObjectAnimator.ofFloat(pulseView, "scaleY", 1f, 0.95f, 1f);
        pulseScaleY.setDuration(2500L);
        pulseScaleY.setRepeatCount(ValueAnimator.INFINITE);
        pulseScaleY.setInterpolator(new DecelerateInterpolator());
        ObjectAnimator pulseScaleX = ObjectAnimator.ofFloat(pulseView, "scaleX", 1f, 0.95f, 1f);
        pulseScaleX.setDuration(2500L);
        pulseScaleX.setRepeatCount(ValueAnimator.INFINITE);
        pulseScaleX.setInterpolator(new DecelerateInterpolator());
        // Growing while alpha falls from 1 to 0 makes the view read as a ripple that spreads and
        // vanishes, then jumps back small and opaque on each repeat.
        ObjectAnimator expandScaleX = ObjectAnimator.ofFloat(expandView, "scaleX", 1f, 1.3f);
        expandScaleX.setDuration(2500L);
        expandScaleX.setRepeatCount(ValueAnimator.INFINITE);
        expandScaleX.setInterpolator(new AccelerateDecelerateInterpolator());
        ObjectAnimator expandScaleY = ObjectAnimator.ofFloat(expandView, "scaleY", 1f, 1.3f);
        expandScaleY.setDuration(2500L);
        expandScaleY.setRepeatCount(ValueAnimator.INFINITE);
        expandScaleY.setInterpolator(new AccelerateDecelerateInterpolator());
        ObjectAnimator expandAlpha = ObjectAnimator.ofFloat(expandView, "alpha", 1f, 0f);
        expandAlpha.setDuration(2500L);
        expandAlpha.setRepeatCount(ValueAnimator.INFINITE);
        animatorSet.playTogether(pulseScaleX, pulseScaleY, expandScaleX, expandScaleY, expandAlpha);
        // Lifecycle replays missed events to a new observer, so if the owner has already started,
        // onStart runs here and the set begins at once.
        lifecycleOwner.getLifecycle().addObserver(this);
    }

    public void hide() {
        expandView.setVisibility(View.GONE);
        animatorSet.end();
    }

    public void show() {
        expandView.setVisibility(View.VISIBLE);
        // Cancelling first means a call while the set is running begins a fresh cycle from the
        // start values.
        animatorSet.cancel();
        animatorSet.start();
    }

    public void detach(LifecycleOwner owner) {
        hide();
        owner.getLifecycle().removeObserver(this);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        // The isRunning check keeps ON_START from restarting a cycle that show already began; it
        // runs even while the expanding view is hidden.
        if (animatorSet != null && !animatorSet.isRunning()) {
            animatorSet.start();
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onStop() {
        if (animatorSet != null) {
            animatorSet.end();
        }
    }
}
