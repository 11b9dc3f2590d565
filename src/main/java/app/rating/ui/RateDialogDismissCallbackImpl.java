/*
 * Holds the RatingDialog it was built for, as a dismiss callback, and declares no methods of its
 * own.
 */
package app.rating.ui;

import app.rating.ui.listener.RateDialogDismissCallback;

import com.albevo.rate.RatingDialog;

public class RateDialogDismissCallbackImpl implements RateDialogDismissCallback {
	public final RatingDialog dialog;

	public RateDialogDismissCallbackImpl(RatingDialog dialog) {
		this.dialog = dialog;
	}
}
