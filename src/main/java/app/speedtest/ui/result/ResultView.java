/*
 * Callbacks the presenter uses on the results list: replace all rows, drop one row, or empty the
 * list.
 */
package app.speedtest.ui.result;

import app.util.callback.ValueHolder;
import app.speedtest.result.SpeedTestResult;

import java.util.List;

public interface ResultView extends ValueHolder<ResultPresenter> {
    
    void showResults(List<SpeedTestResult> results);
    
    void removeResult(SpeedTestResult result);
    
    void clearResults();
}
