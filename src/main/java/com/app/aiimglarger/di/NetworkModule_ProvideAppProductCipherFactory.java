/*
 * Produces the AppProductCipher from an AppProductConfig through
 * NetworkModule.provideAppProductCipher. The config is pulled from its provider on every get()
 * call. A null result from the module is rejected by checkNotNullFromProvides.
 */
package com.app.aiimglarger.di;

import com.app.aiimglarger.data.network.AppProductCipher;
import com.app.aiimglarger.data.network.AppProductConfig;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class NetworkModule_ProvideAppProductCipherFactory implements Factory<AppProductCipher> {
  private final Provider<AppProductConfig> appProductConfigProvider;

  private NetworkModule_ProvideAppProductCipherFactory(
      Provider<AppProductConfig> appProductConfigProvider) {
    this.appProductConfigProvider = appProductConfigProvider;
  }

  @Override
  public AppProductCipher get() {
    return provideAppProductCipher(appProductConfigProvider.get());
  }

  public static NetworkModule_ProvideAppProductCipherFactory create(
      Provider<AppProductConfig> appProductConfigProvider) {
    return new NetworkModule_ProvideAppProductCipherFactory(appProductConfigProvider);
  }

  /**
   * The AppProductConfig type used here is also an input of the OnlineUpscaleRemoteClient factory,
   * together with the cipher built here.
   */
  public static AppProductCipher provideAppProductCipher(AppProductConfig appProductConfig) {
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideAppProductCipher(appProductConfig));
  }
}
