/*
 * Fills the fragment's presenter field from a provider, fetching one presenter per injectMembers
 * call.
 */
package com.albevo.xspeed.speedtest;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SpeedTestFragment_MembersInjector implements MembersInjector<SpeedTestFragment> {
  private final Provider<SpeedTestContract.Presenter> mPresenterProvider;

  public SpeedTestFragment_MembersInjector(
      Provider<SpeedTestContract.Presenter> mPresenterProvider) {
    this.mPresenterProvider = mPresenterProvider;
  }

  public static MembersInjector<SpeedTestFragment> create(
      Provider<SpeedTestContract.Presenter> mPresenterProvider) {
    return new SpeedTestFragment_MembersInjector(mPresenterProvider);
  }

  @Override
  public void injectMembers(SpeedTestFragment instance) {
    // Each call asks the provider again, so whether fragments share a presenter depends on the
    // provider's scope.
    injectMPresenter(instance, mPresenterProvider.get());
  }

  public static void injectMPresenter(
      SpeedTestFragment instance, SpeedTestContract.Presenter mPresenter) {
    instance.mPresenter = mPresenter;
  }
}
