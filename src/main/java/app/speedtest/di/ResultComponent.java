package app.speedtest.di;

import app.speedtest.di.module.DataModule;
import app.speedtest.di.module.RepositoryProvider;
import app.speedtest.di.module.SpeedTesterProvider;
import app.speedtest.ui.SpeedTestPresenter;
import app.speedtest.ui.SpeedTestView;

import dagger.internal.DoubleCheck;

import javax.inject.Provider;

/**
 * Wires both providers through DoubleCheck.provider. The presenter provider takes the view
 * provider, so the view provider must be built first.
 */
public final class ResultComponent implements ResultScope {
  public Provider<SpeedTestView> repositoryProvider;
  public Provider<SpeedTestPresenter> serviceProvider;

  public ResultComponent(final DataModule dataModule, final ResultComponentBuilder resultComponentBuilder) {

    this.repositoryProvider = DoubleCheck
        .provider(new RepositoryProvider(dataModule));

    this.serviceProvider = DoubleCheck
        .provider(new SpeedTesterProvider(dataModule, repositoryProvider));
  }
}
