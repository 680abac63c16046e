/*
 * Creates HomeViewModel, which takes no dependencies. create returns one shared factory from the
 * holder class, while get and newInstance build a new view model on every call.
 */
package com.app.aiimglarger.presentation.home;

import dagger.internal.Factory;

public final class HomeViewModel_Factory implements Factory<HomeViewModel> {
  @Override
  public HomeViewModel get() {
    return newInstance();
  }

  public static HomeViewModel_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static HomeViewModel newInstance() {
    return new HomeViewModel();
  }

  /**
   * The holder defers building the single factory until create first reads INSTANCE.
   */
  private static final class InstanceHolder {
    static final HomeViewModel_Factory INSTANCE = new HomeViewModel_Factory();
  }
}
