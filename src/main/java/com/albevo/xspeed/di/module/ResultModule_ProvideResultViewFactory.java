/*
 * Returns the view stored in a ResultModule after a non-null check; it adds no caching, so the
 * component wraps it to keep one instance.
 */
package com.albevo.xspeed.di.module;

import com.albevo.xspeed.result.ResultContract;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ResultModule_ProvideResultViewFactory implements Factory<ResultContract.View> {
  private final ResultModule module;

  public ResultModule_ProvideResultViewFactory(ResultModule module) {
    this.module = module;
  }

  @Override
  public ResultContract.View get() {
    return provideInstance(module);
  }

  public static ResultContract.View provideInstance(ResultModule module) {
    return proxyProvideResultView(module);
  }

  public static ResultModule_ProvideResultViewFactory create(ResultModule module) {
    return new ResultModule_ProvideResultViewFactory(module);
  }

  public static ResultContract.View proxyProvideResultView(ResultModule instance) {
    // The module only returns what its constructor received, so a ResultModule created with a null
    // view passes the Builder check but fails here on the first request.
    return Preconditions.checkNotNull(instance.provideResultView(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
