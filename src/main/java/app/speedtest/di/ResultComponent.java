package app.speedtest.di;

import app.speedtest.di.module.DataModule;
import app.speedtest.di.module.RepositoryProvider;
import app.speedtest.di.module.SpeedTesterProvider;
import app.speedtest.ui.SpeedTestPresenter;
import app.speedtest.ui.SpeedTestView;

/**
 * Wires both providers through c.b.a_2.a. The presenter provider takes the view provider, so the
 * view provider must be built first.
 */
public final class ResultComponent implements ResultScope {
  public e.a.a_2<SpeedTestView> repositoryProvider;
  public e.a.a_2<SpeedTestPresenter> serviceProvider;

  public ResultComponent(final DataModule dataModule, final ResultComponentBuilder resultComponentBuilder) {

    this.repositoryProvider = c.b.a_2
        .a(new RepositoryProvider(dataModule));

    this.serviceProvider = c.b.a_2
        .a(new SpeedTesterProvider(dataModule, repositoryProvider));
  }
}
