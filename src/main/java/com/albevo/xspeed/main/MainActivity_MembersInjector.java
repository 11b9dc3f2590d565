/*
 * Sets the presenter field on a MainActivity: injectMembers fetches a presenter from the stored
 * provider and hands it to the static setter, which writes the field directly.
 */
package com.albevo.xspeed.main;

import com.albevo.xspeed.speedtest.SpeedTestContract;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MainActivity_MembersInjector implements MembersInjector<MainActivity> {
  private final Provider<SpeedTestContract.Presenter> speedTestPresenterProvider;

  public MainActivity_MembersInjector(
      Provider<SpeedTestContract.Presenter> speedTestPresenterProvider) {
    this.speedTestPresenterProvider = speedTestPresenterProvider;
  }

  public static MembersInjector<MainActivity> create(
      Provider<SpeedTestContract.Presenter> speedTestPresenterProvider) {
    return new MainActivity_MembersInjector(speedTestPresenterProvider);
  }

  @Override
  public void injectMembers(MainActivity instance) {
    // Each call asks the provider again, so whether activities share one presenter depends on how
    // that provider is scoped.
    injectSpeedTestPresenter(instance, speedTestPresenterProvider.get());
  }

  public static void injectSpeedTestPresenter(
      MainActivity instance, SpeedTestContract.Presenter speedTestPresenter) {
    instance.speedTestPresenter = speedTestPresenter;
  }
}
