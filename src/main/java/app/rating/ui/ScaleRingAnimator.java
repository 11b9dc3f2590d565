/*
 * Animates a ring of image views and a center view in three phases chained in one set. First the
 * views grow from nothing one after another. Then all of them switch from drawables[1] to
 * drawables[0] together. Last, a loop pulses the center view, slides it toward the last view and
 * swells that view, repeating forever. The slide offsets need on-screen positions, so the
 * constructor posts a task that posts a second one, which measures, builds the animations and
 * starts them. stop ends the phases and hides the center view.
 */
package app.rating.ui;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

public class ScaleRingAnimator implements ValueAnimator.AnimatorUpdateListener {
	public final int[] drawables;
	public List<ImageView> imageViews;
	public ImageView centerView;
	public AnimatorSet loopSet;
	public AnimatorSet mainSet;
	public int translationYOffset;
	public int translationXOffset;

	/**
	 * Runs on the center view's queue, then re-posts onto the anchor's queue, so measuring happens
	 * after both views have been laid out.
	 */
	class LayoutPositionTask implements Runnable {
		final ImageView view;
		final ImageView centerImage;
		LayoutPositionTask(ImageView view, ImageView centerImage) {
			this.view = view;
			this.centerImage = centerImage;
		}

		class OffsetTask implements Runnable {
			@Override
			public void run() {
				int[] anchorLocation = new int[2];
				view.getLocationOnScreen(anchorLocation);
				int[] centerLocation = new int[2];
				centerImage.getLocationOnScreen(centerLocation);

				// The offsets move the center view's midpoint onto the anchor's midpoint: an
				// anchor at x 500 with width 60 and a center at x 100 with width 80 give 500 - 100
				// - 40 + 30 = 390.
				int xRemaining = anchorLocation[0] - centerLocation[0] - centerImage.getWidth() / 2;
				translationXOffset = xRemaining + view.getWidth() / 2;

				int yRemaining = anchorLocation[1] - centerLocation[1] - centerImage.getHeight() / 2;
				translationYOffset = yRemaining + view.getHeight() / 2;
				buildAnimations();
				// Cancelled before starting again so that a rerun begins from the first phase.
				if (mainSet.isRunning()) {
					mainSet.cancel();
				}
				mainSet.start();
			}
		}

		@Override
		public void run() {
			view.post(new OffsetTask());
		}
	}

	public ScaleRingAnimator(List<ImageView> imageViews, ImageView centerView, int[] drawables) {
		this.imageViews = imageViews;
		this.centerView = centerView;
		this.drawables = drawables;

		mainSet = new AnimatorSet();
		// The last view is the anchor that the center slides toward and that swells in the loop;
		// the list must not be empty.
		ImageView anchor = this.imageViews.get(this.imageViews.size() - 1);

		// measure positions once the views are laid out
		this.centerView.post(new LayoutPositionTask(anchor, this.centerView));
	}

	public final void buildAnimations() {
		List<Animator> scaleFrameAnimations = new ArrayList<>();
		List<Animator> frameAnimations = new ArrayList<>();
		// Every view starts hidden at scale 0 and shows drawables[1] until its frame switches it.
		for (int i = 0; i < imageViews.size(); i++) {
			imageViews.get(i).setScaleX(0);
			imageViews.get(i).setScaleY(0);
			imageViews.get(i).setImageResource(drawables[1]);
			PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat("scaleX", 0, 1f);
			PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat("scaleY", 0, 1f);
			ObjectAnimator scaleImageAnimation = ObjectAnimator.ofPropertyValuesHolder(imageViews.get(i), scaleX, scaleY)
					.setDuration(200);
			scaleFrameAnimations.add(scaleImageAnimation);
			// Uses the default duration; its updates end by switching view i to drawables[0], and
			// they make the center view visible.
			ValueAnimator frameAnimation = ValueAnimator.ofInt(i);
			frameAnimation.addUpdateListener(this);
			frameAnimations.add(frameAnimation);
		}

		// start the center view from zero scale
		centerView.setScaleY(0);
		centerView.setScaleX(0);

		// create the animations
		PropertyValuesHolder centerScaleX = PropertyValuesHolder.ofFloat("scaleX", 0f, 1f);
		PropertyValuesHolder centerScaleY = PropertyValuesHolder.ofFloat("scaleY", 0f, 1f);
		ObjectAnimator centerScaleAnimation = ObjectAnimator
				.ofPropertyValuesHolder(centerView, centerScaleX, centerScaleY).setDuration(1000);
		centerScaleAnimation.setInterpolator(new DecelerateInterpolator());
		// Infinite repeats mean the loop phase, and so mainSet, never end on their own; only stop
		// ends them.
		centerScaleAnimation.setRepeatCount(ValueAnimator.INFINITE);
		centerScaleAnimation.setRepeatMode(ObjectAnimator.REVERSE);
		PropertyValuesHolder centerTranslateX = PropertyValuesHolder.ofFloat("translationX", 0, translationXOffset);
		PropertyValuesHolder centerTranslateY = PropertyValuesHolder.ofFloat("translationY", 0, translationYOffset);
		ObjectAnimator translationAnimation = ObjectAnimator
				.ofPropertyValuesHolder(centerView, centerTranslateX, centerTranslateY).setDuration(1000);
		translationAnimation.setRepeatCount(ValueAnimator.INFINITE);
		translationAnimation.setRepeatMode(ObjectAnimator.REVERSE);

		PropertyValuesHolder anchorScaleX = PropertyValuesHolder.ofFloat("scaleX", 1f, 1.2f);
		PropertyValuesHolder anchorScaleY = PropertyValuesHolder.ofFloat("scaleY", 1f, 1.2f);
		ObjectAnimator bounceAnimation = ObjectAnimator
				.ofPropertyValuesHolder(imageViews.get(imageViews.size() - 1), anchorScaleX, anchorScaleY)
				.setDuration(1000);
		bounceAnimation.setInterpolator(new AccelerateInterpolator());
		bounceAnimation.setRepeatCount(ValueAnimator.INFINITE);
		bounceAnimation.setRepeatMode(ObjectAnimator.REVERSE);

		AnimatorSet scaleSet = new AnimatorSet();
		scaleSet.playSequentially(scaleFrameAnimations);
		AnimatorSet frameSet = new AnimatorSet();
		frameSet.playTogether(frameAnimations);
		loopSet = new AnimatorSet();
		loopSet.playTogether(centerScaleAnimation, translationAnimation, bounceAnimation);
		// Adds to the set made in the constructor. This runs from the measuring task after the
		// offsets are set, because the slide reads them here.
		mainSet.playSequentially(scaleSet, frameSet, loopSet);
	}

	/**
	 * Ends rather than cancels so animated properties jump to their end values. The center view is
	 * hidden after that, because ending the frame phase runs the update listener, which shows it.
	 */
	public void stop() {
		// Null until the measuring task has built the animations.
		if (this.loopSet != null) {
			this.loopSet.end();
		}
		if (mainSet != null) {
			mainSet.end();
		}
		centerView.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onAnimationUpdate(ValueAnimator animation) {
		centerView.setVisibility(View.VISIBLE);
		int index = (Integer) animation.getAnimatedValue();
		imageViews.get(index).setImageResource(drawables[0]);
	}
}
