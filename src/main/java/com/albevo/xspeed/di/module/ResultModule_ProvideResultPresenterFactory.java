/*
 * Creates ResultContract.Presenter instances by asking the view provider for a view and passing it
 * to ResultModule.provideResultPresenter. Every get call builds a new presenter; reuse comes only
 * from the component wrapping this factory in DoubleCheck.
 */
package com.albevo.xspeed.di.module;

import com.albevo.xspeed.result.ResultContract;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ResultModule_ProvideResultPresenterFactory implements Factory<ResultContract.Presenter> {
  private final ResultModule module;

  private final Provider<ResultContract.View> resultViewProvider;

  public ResultModule_ProvideResultPresenterFactory(ResultModule module,
      Provider<ResultContract.View> resultViewProvider) {
    this.module = module;
    this.resultViewProvider = resultViewProvider;
  }

  @Override
  public ResultContract.Presenter get() {
    return provideInstance(module, resultViewProvider);
  }

  public static ResultContract.Presenter provideInstance(ResultModule module,
      Provider<ResultContract.View> resultViewProvider) {
    // The view is resolved at each call rather than at construction, so the view provider can be a
    // cached wrapper created before any view is requested.
    return proxyProvideResultPresenter(module, resultViewProvider.get());
  }

  public static ResultModule_ProvideResultPresenterFactory create(ResultModule module,
      Provider<ResultContract.View> resultViewProvider) {
    return new ResultModule_ProvideResultPresenterFactory(module, resultViewProvider);
  }

  public static ResultContract.Presenter proxyProvideResultPresenter(ResultModule instance,
      ResultContract.View resultView) {
    // A null presenter from the module raises NullPointerException with this message instead of
    // reaching the fragment.
    return Preconditions.checkNotNull(instance.provideResultPresenter(resultView), "Cannot return null from a non-@Nullable @Provides method");
  }
}
