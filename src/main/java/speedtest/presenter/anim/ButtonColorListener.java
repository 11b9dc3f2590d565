/*
 * Copies each animated color into the button and redraws. Once the value equals `targetColor`, it
 * switches the paint to a fixed grey.
 */
package speedtest.presenter.anim;

import android.animation.ValueAnimator;
import android.graphics.Color;

import com.albevo.xspeed.speedtest.widget.SubmitButton;

public class ButtonColorListener implements ValueAnimator.AnimatorUpdateListener {

    public final SubmitButton button;

    public ButtonColorListener(SubmitButton button) {
        super();
        this.button = button;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        // The cast requires the animator to produce `Integer` values; any other value type throws
        // `ClassCastException` on the first frame.
        button.currentColor = (Integer) valueAnimator.getAnimatedValue();
        if (button.currentColor == button.targetColor) {
            // 设置画笔颜色
            button.paint.setColor(Color.parseColor("#DDDDDD"));
        }
        button.invalidate(); // 重绘
    }
}
