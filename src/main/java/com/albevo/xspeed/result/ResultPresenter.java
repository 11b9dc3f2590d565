package com.albevo.xspeed.result;

import com.albevo.xspeed.App;
import com.albevo.xspeed.data.PingEntity;

/**
 * Keeps the result up to date on the view.
 *
 */
public class ResultPresenter implements ResultContract.Presenter {

    private final ResultContract.View mResultView;

    /**
     * Presenter holds the view for its whole life and refreshes it after each store change.
     */
    public ResultPresenter(ResultContract.View resultView) {
        this.mResultView = resultView;
    }

    @Override
    public void start() {
        // Fills the view with every stored result when the fragment creates its view.
        mResultView.addAllResults(
                App.getPingEntityDao().query()
        );
    }

    @Override
    public void addResult(PingEntity result) {
        // Reloads the full list after a successful insert, so the view shows the stored order
        // rather than just adding one row.
        if (App.getPingEntityDao().insert(result)) {
            mResultView.addAllResults(
                    App.getPingEntityDao().query()
            );
        }
    }

    @Override
    public void deleteAllResults() {
        // The view changes only when the store reports success, keeping screen and database in
        // step.
        if (App.getPingEntityDao().deleteAll()) {
            mResultView.deleteAllResults();
        }
    }

    @Override
    public void deleteResult(PingEntity result) {
        if (App.getPingEntityDao().delete(result)) {
            mResultView.deleteResult(result);
        }
    }
}
