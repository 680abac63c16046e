/*
 * Supplies AppProductConfig from NetworkModule.provideAppProductConfig, which takes no arguments.
 * The factory therefore holds no providers and a single shared factory object serves every caller.
 */
package com.app.aiimglarger.di;

import com.app.aiimglarger.data.network.AppProductConfig;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class NetworkModule_ProvideAppProductConfigFactory implements Factory<AppProductConfig> {
  @Override
  public AppProductConfig get() {
    return provideAppProductConfig();
  }

  public static NetworkModule_ProvideAppProductConfigFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static AppProductConfig provideAppProductConfig() {
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideAppProductConfig());
  }

  /**
   * Holder class, so the shared factory is created on first use of create(). Only the factory is
   * shared, because get() still calls the module each time.
   */
  private static final class InstanceHolder {
    static final NetworkModule_ProvideAppProductConfigFactory INSTANCE = new NetworkModule_ProvideAppProductConfigFactory();
  }
}
