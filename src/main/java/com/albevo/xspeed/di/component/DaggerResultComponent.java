/*
 * Builds the object graph for the result screen. A Builder collects the required ResultModule, and
 * initialize wraps the module's view and presenter factories in DoubleCheck so each resolves once
 * per component. inject then hands the cached presenter to a ResultFragment. The presenter factory
 * pulls its view through the cached view provider, so the presenter and any later view request
 * share one view instance.
 */
package com.albevo.xspeed.di.component;

import com.albevo.xspeed.di.module.ResultModule;
import com.albevo.xspeed.di.module.ResultModule_ProvideResultPresenterFactory;
import com.albevo.xspeed.di.module.ResultModule_ProvideResultViewFactory;
import com.albevo.xspeed.result.ResultContract;
import com.albevo.xspeed.result.ResultFragment;
import com.albevo.xspeed.result.ResultFragment_MembersInjector;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DaggerResultComponent implements ResultComponent {
  private Provider<ResultContract.View> provideResultViewProvider;

  private Provider<ResultContract.Presenter> provideResultPresenterProvider;

  private DaggerResultComponent(Builder builder) {
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  private void initialize(final Builder builder) {
    // The view provider must be assigned first, because the presenter provider on the next line is
    // built on top of it.
    this.provideResultViewProvider = DoubleCheck.provider(ResultModule_ProvideResultViewFactory.create(builder.resultModule));
    this.provideResultPresenterProvider = DoubleCheck.provider(ResultModule_ProvideResultPresenterFactory.create(builder.resultModule, provideResultViewProvider));
  }

  @Override
  public void inject(ResultFragment resultFragment) {
    injectResultFragment(resultFragment);
  }

  private ResultFragment injectResultFragment(ResultFragment instance) {
    ResultFragment_MembersInjector.injectMPresenter(instance, provideResultPresenterProvider.get());
    return instance;
  }

  public static final class Builder {
    private ResultModule resultModule;

    private Builder() {
    }

    public ResultComponent build() {
      // build fails fast when resultModule(...) was never called, since the module holds the view
      // the whole graph depends on.
      if (resultModule == null) {
        throw new IllegalStateException(ResultModule.class.getCanonicalName() + " must be set");
      }
      return new DaggerResultComponent(this);
    }

    public Builder resultModule(ResultModule resultModule) {
      this.resultModule = Preconditions.checkNotNull(resultModule);
      return this;
    }
  }
}
