/*
 * Creates SpeedTestContract.Presenter instances by resolving a view from the view provider and
 * calling SpeedTestModule.provideSpeedTestPresenter with it. get, provideInstance and
 * proxyProvideSpeedTestPresenter form one chain, and only the component's DoubleCheck wrapper
 * makes the result reused.
 */
package com.albevo.xspeed.di.module;

import com.albevo.xspeed.speedtest.SpeedTestContract;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class SpeedTestModule_ProvideSpeedTestPresenterFactory implements Factory<SpeedTestContract.Presenter> {
  private final SpeedTestModule module;

  private final Provider<SpeedTestContract.View> speedTestViewProvider;

  public SpeedTestModule_ProvideSpeedTestPresenterFactory(SpeedTestModule module,
      Provider<SpeedTestContract.View> speedTestViewProvider) {
    this.module = module;
    this.speedTestViewProvider = speedTestViewProvider;
  }

  @Override
  public SpeedTestContract.Presenter get() {
    return provideInstance(module, speedTestViewProvider);
  }

  public static SpeedTestContract.Presenter provideInstance(SpeedTestModule module,
      Provider<SpeedTestContract.View> speedTestViewProvider) {
    // Resolving the view here, not in the constructor, lets the factory be created before any view
    // has been requested.
    return proxyProvideSpeedTestPresenter(module, speedTestViewProvider.get());
  }

  public static SpeedTestModule_ProvideSpeedTestPresenterFactory create(SpeedTestModule module,
      Provider<SpeedTestContract.View> speedTestViewProvider) {
    return new SpeedTestModule_ProvideSpeedTestPresenterFactory(module, speedTestViewProvider);
  }

  public static SpeedTestContract.Presenter proxyProvideSpeedTestPresenter(SpeedTestModule instance,
      SpeedTestContract.View view) {
    // Null from the module becomes a NullPointerException carrying this message.
    return Preconditions.checkNotNull(instance.provideSpeedTestPresenter(view), "Cannot return null from a non-@Nullable @Provides method");
  }
}
