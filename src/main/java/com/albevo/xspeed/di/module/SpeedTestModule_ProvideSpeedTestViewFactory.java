/*
 * Returns the view held by a SpeedTestModule after a non-null check; each get repeats the lookup,
 * and the component's DoubleCheck wrapper keeps the first result.
 */
package com.albevo.xspeed.di.module;

import com.albevo.xspeed.speedtest.SpeedTestContract;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class SpeedTestModule_ProvideSpeedTestViewFactory implements Factory<SpeedTestContract.View> {
  private final SpeedTestModule module;

  public SpeedTestModule_ProvideSpeedTestViewFactory(SpeedTestModule module) {
    this.module = module;
  }

  @Override
  public SpeedTestContract.View get() {
    return provideInstance(module);
  }

  public static SpeedTestContract.View provideInstance(SpeedTestModule module) {
    return proxyProvideSpeedTestView(module);
  }

  public static SpeedTestModule_ProvideSpeedTestViewFactory create(SpeedTestModule module) {
    return new SpeedTestModule_ProvideSpeedTestViewFactory(module);
  }

  public static SpeedTestContract.View proxyProvideSpeedTestView(SpeedTestModule instance) {
    // A module constructed with a null view passes the Builder's check but throws here on the
    // first request for the view or the presenter.
    return Preconditions.checkNotNull(instance.provideSpeedTestView(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
