/*
 * Factory that returns the ResultView held by ViewModule; a null view throws here rather than
 * being passed on to PresenterProvider.
 */
package app.speedtest.di.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import app.speedtest.ui.result.ResultView;

public final class ViewProvider implements Factory {
  public final ViewModule module;

  public ViewProvider(ViewModule module) {
    this.module = module;
  }

  @Override
  public Object get() {
    ResultView view = module.view;
    Preconditions.checkNotNull(view, "Cannot return null from a non-@Nullable @Provides method");
    return view;
  }
}
