package app.rating.ui.listener;

/**
 * Marker for the handler of a rating below the threshold.
 */
public interface RateDialogDismissCallback {
}
