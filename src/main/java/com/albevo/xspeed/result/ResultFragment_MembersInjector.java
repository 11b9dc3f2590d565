/*
 * Writes a presenter taken from the provider into a ResultFragment's package-visible mPresenter
 * field; the static setter also lets a caller assign a presenter it already holds.
 */
package com.albevo.xspeed.result;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ResultFragment_MembersInjector implements MembersInjector<ResultFragment> {
  private final Provider<ResultContract.Presenter> mPresenterProvider;

  public ResultFragment_MembersInjector(
      Provider<ResultContract.Presenter> mPresenterProvider) {
    this.mPresenterProvider = mPresenterProvider;
  }

  public static MembersInjector<ResultFragment> create(
      Provider<ResultContract.Presenter> mPresenterProvider) {
    return new ResultFragment_MembersInjector(mPresenterProvider);
  }

  @Override
  public void injectMembers(ResultFragment instance) {
    // A fresh get per call; the provider's scoping decides whether instances repeat.
    injectMPresenter(instance, mPresenterProvider.get());
  }

  public static void injectMPresenter(
      ResultFragment instance, ResultContract.Presenter mPresenter) {
    instance.mPresenter = mPresenter;
  }
}
