package app.speedtest.di.module;

import a.t.a0;

import app.speedtest.ui.SpeedTestPresenter;
import app.speedtest.ui.SpeedTestView;

/**
 * Builds a SpeedTestPresenter from the view supplied by repositoryProvider.
 */
public final class SpeedTesterProvider implements c.b.b_2 {
  public final DataModule module;

  public final e.a.a_2<SpeedTestView> repositoryProvider;

  public SpeedTesterProvider(DataModule module, e.a.a_2<SpeedTestView> repositoryProvider) {
    this.module = module;
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public Object get() {
    SpeedTestPresenter presenter = module.provideSpeedTester(repositoryProvider.get());
    // Rejects a null presenter with the given message.
    a0.b(presenter, "Cannot return null from a non-@Nullable @Provides method");
    return presenter;
  }
}
