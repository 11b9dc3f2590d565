package app.speedtest.di.module;

import a.t.a0;

import app.speedtest.ui.result.ResultView;

/**
 * Returns the view stored in the module and rejects null.
 */
public final class ViewProvider implements c.b.b_2 {
  public final ViewModule module;

  public ViewProvider(ViewModule module) {
    this.module = module;
  }

  @Override
  public Object get() {
    ResultView view = module.view;
    a0.b(view, "Cannot return null from a non-@Nullable @Provides method");
    return view;
  }
}
