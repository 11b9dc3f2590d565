/*
 * Dagger-style factory that asks ViewModule for a ResultPresenter built around the view from the
 * given provider. It throws a NullPointerException instead of returning null.
 */
package app.speedtest.di.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import app.speedtest.ui.result.ResultPresenter;
import app.speedtest.ui.result.ResultView;

import javax.inject.Provider;

public final class PresenterProvider implements Factory {
  public final ViewModule module;

  public final Provider<ResultView> viewProvider;

  public PresenterProvider(ViewModule module, Provider<ResultView> viewProvider) {
    this.module = module;
    this.viewProvider = viewProvider;
  }

  @Override
  public Object get() {
    // Each call builds a new presenter; ResultFragment wraps this factory in DoubleCheck, so the
    // presenter is created only once there.
    ResultPresenter presenter = module.providePresenter(viewProvider.get());
    Preconditions.checkNotNull(presenter, "Cannot return null from a non-@Nullable @Provides method");
    return presenter;
  }
}
