/*
 * Keeps the ResultView given at construction for ViewProvider, and creates a ResultPresenterImpl
 * around the view passed to providePresenter.
 */
package app.speedtest.di.module;

import app.speedtest.ui.result.ResultPresenter;
import app.speedtest.ui.result.ResultPresenterImpl;
import app.speedtest.ui.result.ResultView;

public class ViewModule {
  public ResultView view;

  public ViewModule(ResultView view) {
    this.view = view;
  }

  public ResultPresenter providePresenter(ResultView view) {
    return new ResultPresenterImpl(view);
  }
}
