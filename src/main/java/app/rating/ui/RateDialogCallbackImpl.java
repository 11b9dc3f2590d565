/*
 * Holds the RatingDialog it was built for and declares no methods of its own.
 */
package app.rating.ui;

import app.rating.ui.listener.RateDialogCallback;

import com.albevo.rate.RatingDialog;

public class RateDialogCallbackImpl implements RateDialogCallback {
	public final RatingDialog dialog;

	public RateDialogCallbackImpl(RatingDialog dialog) {
		this.dialog = dialog;
	}
}
