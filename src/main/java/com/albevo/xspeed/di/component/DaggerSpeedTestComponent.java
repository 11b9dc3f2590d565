/*
 * Builds the object graph for speed testing from a required SpeedTestModule and injects one
 * presenter into both a SpeedTestFragment and a MainActivity. Both providers are wrapped in
 * DoubleCheck, so within one component the fragment and the activity receive the same presenter
 * instance, and that presenter holds the same view.
 */
package com.albevo.xspeed.di.component;

import com.albevo.xspeed.di.module.SpeedTestModule;
import com.albevo.xspeed.di.module.SpeedTestModule_ProvideSpeedTestPresenterFactory;
import com.albevo.xspeed.di.module.SpeedTestModule_ProvideSpeedTestViewFactory;
import com.albevo.xspeed.main.MainActivity;
import com.albevo.xspeed.main.MainActivity_MembersInjector;
import com.albevo.xspeed.speedtest.SpeedTestContract;
import com.albevo.xspeed.speedtest.SpeedTestFragment;
import com.albevo.xspeed.speedtest.SpeedTestFragment_MembersInjector;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DaggerSpeedTestComponent implements SpeedTestComponent {
  private Provider<SpeedTestContract.View> provideSpeedTestViewProvider;

  private Provider<SpeedTestContract.Presenter> provideSpeedTestPresenterProvider;

  private DaggerSpeedTestComponent(Builder builder) {
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  private void initialize(final Builder builder) {
    // Order matters: the presenter factory captures the view provider field, so assigning the
    // presenter first would leave it holding null.
    this.provideSpeedTestViewProvider = DoubleCheck.provider(SpeedTestModule_ProvideSpeedTestViewFactory.create(builder.speedTestModule));
    this.provideSpeedTestPresenterProvider = DoubleCheck.provider(SpeedTestModule_ProvideSpeedTestPresenterFactory.create(builder.speedTestModule, provideSpeedTestViewProvider));
  }

  @Override
  public void injectFragment(SpeedTestFragment speedTestFragment) {
    injectSpeedTestFragment(speedTestFragment);
  }

  @Override
  public void injectActivity(MainActivity mainActivity) {
    injectMainActivity(mainActivity);
  }

  private SpeedTestFragment injectSpeedTestFragment(SpeedTestFragment instance) {
    SpeedTestFragment_MembersInjector.injectMPresenter(instance, provideSpeedTestPresenterProvider.get());
    return instance;
  }

  /**
   * Gives the activity the presenter already cached for this component, so injectFragment and
   * injectActivity on one component share state; separate components each create their own
   * presenter.
   */
  private MainActivity injectMainActivity(MainActivity instance) {
    MainActivity_MembersInjector.injectSpeedTestPresenter(instance, provideSpeedTestPresenterProvider.get());
    return instance;
  }

  public static final class Builder {
    private SpeedTestModule speedTestModule;

    private Builder() {
    }

    public SpeedTestComponent build() {
      // A missing module stops build with IllegalStateException rather than leaving the view and
      // presenter factories without a module.
      if (speedTestModule == null) {
        throw new IllegalStateException(SpeedTestModule.class.getCanonicalName() + " must be set");
      }
      return new DaggerSpeedTestComponent(this);
    }

    public Builder speedTestModule(SpeedTestModule speedTestModule) {
      this.speedTestModule = Preconditions.checkNotNull(speedTestModule);
      return this;
    }
  }
}
