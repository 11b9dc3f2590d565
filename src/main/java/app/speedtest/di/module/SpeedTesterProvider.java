/*
 * Factory that builds a SpeedTestPresenter through DataModule.provideSpeedTester, feeding it the
 * view from the supplied provider and rejecting a null result.
 */
package app.speedtest.di.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import app.speedtest.ui.SpeedTestPresenter;
import app.speedtest.ui.SpeedTestView;

import javax.inject.Provider;

public final class SpeedTesterProvider implements Factory {
  public final DataModule module;

  public final Provider<SpeedTestView> repositoryProvider;

  public SpeedTesterProvider(DataModule module, Provider<SpeedTestView> repositoryProvider) {
    this.module = module;
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public Object get() {
    // The view provider is resolved on every get; in ResultComponent it is a DoubleCheck wrapper,
    // so the same view instance is reused.
    SpeedTestPresenter presenter = module.provideSpeedTester(repositoryProvider.get());
    Preconditions.checkNotNull(presenter, "Cannot return null from a non-@Nullable @Provides method");
    return presenter;
  }
}
