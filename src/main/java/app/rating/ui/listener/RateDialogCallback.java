package app.rating.ui.listener;

/**
 * Marker for the handler of a rating at or above the threshold.
 */
public interface RateDialogCallback {
}
