package app.rating.ui.listener;

/**
 * Told the chosen rating and whether it reached the threshold.
 */
public interface RatingSelectionListener {

	void onRatingSelected(int rating, boolean aboveThreshold);

}
