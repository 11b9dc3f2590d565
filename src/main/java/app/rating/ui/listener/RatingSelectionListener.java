package app.rating.ui.listener;

/**
 * Told the chosen rating and whether a thank-you was shown.
 */
public interface RatingSelectionListener {

	void onRatingSelected(int rating, boolean thanksShown);

}
