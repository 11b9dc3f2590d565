/*
 * Sits between a ResultView and the shared App.resultStore: start loads all rows. Each change is
 * written to the store first and reaches the view only when the store reports success, so a failed
 * store call leaves the view unchanged.
 */
package app.speedtest.ui.result;

import com.albevo.xspeed.App;

import app.speedtest.result.SpeedTestResult;
import app.speedtest.result.store.SqliteResultStore;

public class ResultPresenterImpl implements ResultPresenter {

    public final ResultView view;
    
    public ResultPresenterImpl(ResultView view) {
        this.view = view;
    }
    
    @Override
    public void start() {
        // queryAll always returns a list, possibly empty, so showResults never receives null.
        view.showResults(((SqliteResultStore) App.resultStore).queryAll());
    }
    
    public void saveResult(SpeedTestResult result) {
        // After an insert the full list is re-read, which picks up the id the database assigned
        // and keeps newest-first order.
        if (((SqliteResultStore) App.resultStore).insert(result))
            view.showResults(((SqliteResultStore) App.resultStore).queryAll());
    }

    public void deleteResult(SpeedTestResult result) {
        if (((SqliteResultStore) App.resultStore).delete(result))
            view.removeResult(result);
    }
    
    public void deleteAll() {
        if (((SqliteResultStore) App.resultStore).clearAll())
            view.clearResults();
    }
}
