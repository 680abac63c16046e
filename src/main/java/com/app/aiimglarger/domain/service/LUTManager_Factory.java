/*
 * Creates LUTManager instances for Dagger by resolving the stored Context provider in get and
 * passing the result through newInstance.
 */
package com.app.aiimglarger.domain.service;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class LUTManager_Factory implements Factory<LUTManager> {
  private final Provider<Context> contextProvider;

  /**
   * Private, so create is the only way to obtain this factory.
   */
  private LUTManager_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public LUTManager get() {
    return newInstance(contextProvider.get());
  }

  public static LUTManager_Factory create(Provider<Context> contextProvider) {
    return new LUTManager_Factory(contextProvider);
  }

  public static LUTManager newInstance(Context context) {
    return new LUTManager(context);
  }
}
