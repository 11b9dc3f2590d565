/*
 * Factory that returns the SpeedTestView stored in DataModule and throws if that field is null, so
 * ResultComponent's view provider never yields null.
 */
package app.speedtest.di.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import app.speedtest.ui.SpeedTestView;

public final class RepositoryProvider implements Factory {
  public final DataModule module;

  public RepositoryProvider(DataModule module) {
    this.module = module;
  }

  @Override
  public Object get() {
    SpeedTestView repository = module.repository;
    Preconditions.checkNotNull(repository, "Cannot return null from a non-@Nullable @Provides method");
    return repository;
  }
}
