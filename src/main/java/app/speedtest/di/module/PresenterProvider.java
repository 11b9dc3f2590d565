package app.speedtest.di.module;

import a.t.a0;

import app.speedtest.ui.result.ResultPresenter;
import app.speedtest.ui.result.ResultView;

/**
 * Builds a ResultPresenter from the view supplied by viewProvider.
 */
public final class PresenterProvider implements c.b.b_2 {
  public final ViewModule module;

  public final e.a.a_2<ResultView> viewProvider;

  public PresenterProvider(ViewModule module, e.a.a_2<ResultView> viewProvider) {
    this.module = module;
    this.viewProvider = viewProvider;
  }

  @Override
  public Object get() {
    ResultPresenter presenter = module.providePresenter(viewProvider.get());
    // A null presenter is rejected here with the given message rather than being returned.
    a0.b(presenter, "Cannot return null from a non-@Nullable @Provides method");
    return presenter;
  }
}
