/*
 * Copies the looping animator's current 0-to-1 fraction into `loopFraction` and requests a redraw,
 * so the next draw uses it.
 */
package speedtest.presenter.anim;

import android.animation.ValueAnimator;

import com.albevo.xspeed.speedtest.widget.SubmitButton;

public class ButtonProgressListener implements ValueAnimator.AnimatorUpdateListener {

    public final SubmitButton button;

    public ButtonProgressListener(SubmitButton button) {
        super();
        this.button = button;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        // The cast matches the `ofFloat` animator that `ButtonAnimEndListener` builds; an int
        // animator would throw here.
        button.loopFraction = (Float) valueAnimator.getAnimatedValue();
        button.invalidate();
    }
}
