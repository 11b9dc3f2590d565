/*
 * Plays a stepwise image swap across a row of views and ends with a short pop. One ValueAnimator
 * per frame runs back to back for 30 ms each, and its updates set the view at the animated index
 * to drawables[1]. The final frame runs alongside a 210 ms scale from 1 to 1.25 and back, on the
 * view at that index. When the whole set ends, the listener receives frameCount. Nothing here
 * starts the set, and listener must be set before the set ends.
 */
package app.rating.ui;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

public class BounceAnimator implements ValueAnimator.AnimatorUpdateListener, Animator.AnimatorListener {

	public IndexListener listener;

	public interface IndexListener {
		void onIndexReached(int index);
	}

	public final int[] drawables;
	public List<ImageView> imageViews;
	public int frameCount;
	public AnimatorSet animatorSet;

	public BounceAnimator(List<ImageView> imageViews, int frameCount, int[] drawables) {
		this.imageViews = imageViews;
		this.frameCount = frameCount;
		this.drawables = drawables;
		animatorSet = new AnimatorSet();
		List<Animator> animations = new ArrayList<>();

		for (int i = 0; i < this.frameCount; i++) {
			// A single value gives an animation that ends at i, so the frame's last update points
			// at view i.
			ValueAnimator animator = ValueAnimator.ofInt(i).setDuration(30);
			animator.addUpdateListener(this);
			animations.add(animator);
			if (i == this.frameCount - 1) {
				ObjectAnimator scaleXAnimator = ObjectAnimator
						.ofFloat(
								this.imageViews.get(i % this.imageViews.size()), "scaleX", new float[]{1.0f, 1.25f, 1}).setDuration(
								210);
				ObjectAnimator scaleYAnimator = ObjectAnimator
						.ofFloat(
								this.imageViews.get(i % this.imageViews.size()), "scaleY", new float[]{1.0f, 1.25f, 1}).setDuration(
								210);
				animatorSet.playTogether(scaleXAnimator, scaleYAnimator, animator);
			}

		}

		animatorSet.playSequentially(animations);
		animatorSet.addListener(this);
	}

	@Override
	public void onAnimationStart(Animator animation) {
	}

	@Override
	public void onAnimationEnd(Animator animation) {
		listener.onIndexReached(frameCount);
	}

	@Override
	public void onAnimationCancel(Animator animation) {
	}

	@Override
	public void onAnimationRepeat(Animator animation) {
	}

	@Override
	public void onAnimationUpdate(ValueAnimator animation) {
		int index = (Integer) animation.getAnimatedValue();
		// The index is used without wrapping, so frameCount must not exceed the number of views,
		// and drawables needs at least two entries.
		imageViews.get(index).setImageResource(drawables[1]);
	}
}
