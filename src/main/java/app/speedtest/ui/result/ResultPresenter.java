/*
 * Presenter type for the results list; it adds nothing to Startable.
 */
package app.speedtest.ui.result;

import app.util.callback.Startable;

public interface ResultPresenter extends Startable {
    
}
