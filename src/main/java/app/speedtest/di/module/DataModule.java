/*
 * Keeps the SpeedTestView handed in at construction and wraps whichever view is passed to
 * provideSpeedTester in a new SpeedTestPresenterImpl.
 */
package app.speedtest.di.module;

import app.speedtest.ui.SpeedTestPresenter;
import app.speedtest.core.test.SpeedTestPresenterImpl;
import app.speedtest.ui.SpeedTestView;

public class DataModule {
  public SpeedTestView repository;

  public DataModule(SpeedTestView repository) {
    this.repository = repository;
  }

  public SpeedTestPresenter provideSpeedTester(SpeedTestView repository) {
    return new SpeedTestPresenterImpl(repository);
  }
}
