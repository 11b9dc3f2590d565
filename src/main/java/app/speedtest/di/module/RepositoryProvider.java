package app.speedtest.di.module;

import a.t.a0;

import app.speedtest.ui.SpeedTestView;

/**
 * Returns the module's SpeedTestView and rejects null.
 */
public final class RepositoryProvider implements c.b.b_2 {
  public final DataModule module;

  public RepositoryProvider(DataModule module) {
    this.module = module;
  }

  @Override
  public Object get() {
    SpeedTestView repository = module.repository;
    a0.b(repository, "Cannot return null from a non-@Nullable @Provides method");
    return repository;
  }
}
