/*
 * Reacts to the end of the `SubmitButton` start animation. If the button was marked finished
 * meanwhile, it completes it. Otherwise it sets the loading state and, unless the mode is
 * `MODE_NO_LOOP`, starts an endlessly repeating 0-to-1 animator over 2 s, whose fraction
 * `ButtonProgressListener` copies into the button.
 */
package speedtest.presenter.anim;

import android.animation.Animator;
import android.animation.ValueAnimator;

import com.albevo.xspeed.speedtest.widget.SubmitButton;

public class ButtonAnimEndListener implements Animator.AnimatorListener {

    public final SubmitButton button;

    public ButtonAnimEndListener(SubmitButton button) {
        super();
        this.button = button;
    }

    /**
     * The start, cancel and repeat callbacks are empty; only the end of the animation drives the
     * state change.
     */
    @Override
    public void onAnimationStart(Animator animator) {

    }

    @Override
    public void onAnimationEnd(Animator animator) {
        // 动画结束后的操作
        if (button.finished) {
            // A finish requested during the start animation takes effect here, and no loop
            // animator is created.
            button.finish(); // 调用控件的finish
        } else {
            // SubmitButton结束start动画后加载loade动画,即加载小球
            button.state = SubmitButton.STATE_LOADING;
            // In `MODE_NO_LOOP` the state still becomes loading, but no animator is built or
            // started.
            if (button.mode != SubmitButton.MODE_NO_LOOP) {
                // 启动动画
                // A 0 to 1 fraction every 2 s, repeating until loopAnimator is stopped from
                // outside.
                button.loopAnimator = ValueAnimator.ofFloat(0.0F, 1.0F);
                button.loopAnimator.addUpdateListener(new ButtonProgressListener(button));
                button.loopAnimator.setDuration(2000);
                button.loopAnimator.setRepeatCount(ValueAnimator.INFINITE);
                button.loopAnimator.start();
            }
        }
    }

    @Override
    public void onAnimationCancel(Animator animator) {

    }

    @Override
    public void onAnimationRepeat(Animator animator) {

    }
}
