/*
 * Builds the OnlineUpscaleRemoteClient by handing an AppProductConfig and an AppProductCipher to
 * NetworkModule. Both providers are resolved on every get() call, and the module result must be
 * non-null or checkNotNullFromProvides throws. The client produced here feeds the
 * OnlineUpscaleService factory, whose service is in turn a constructor argument of
 * HistoryRepository.
 */
package com.app.aiimglarger.di;

import com.app.aiimglarger.data.network.AppProductCipher;
import com.app.aiimglarger.data.network.AppProductConfig;
import com.app.aiimglarger.data.network.OnlineUpscaleRemoteClient;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class NetworkModule_ProvideOnlineUpscaleRemoteClientFactory implements Factory<OnlineUpscaleRemoteClient> {
  private final Provider<AppProductConfig> appProductConfigProvider;

  private final Provider<AppProductCipher> appProductCipherProvider;

  private NetworkModule_ProvideOnlineUpscaleRemoteClientFactory(
      Provider<AppProductConfig> appProductConfigProvider,
      Provider<AppProductCipher> appProductCipherProvider) {
    this.appProductConfigProvider = appProductConfigProvider;
    this.appProductCipherProvider = appProductCipherProvider;
  }

  @Override
  public OnlineUpscaleRemoteClient get() {
    // Config is resolved before the cipher. The cipher factory takes a config of its own through
    // its own provider.
    return provideOnlineUpscaleRemoteClient(appProductConfigProvider.get(), appProductCipherProvider.get());
  }

  public static NetworkModule_ProvideOnlineUpscaleRemoteClientFactory create(
      Provider<AppProductConfig> appProductConfigProvider,
      Provider<AppProductCipher> appProductCipherProvider) {
    return new NetworkModule_ProvideOnlineUpscaleRemoteClientFactory(appProductConfigProvider, appProductCipherProvider);
  }

  /**
   * Static form for callers already holding a config and a cipher. It applies the same null check
   * as get().
   */
  public static OnlineUpscaleRemoteClient provideOnlineUpscaleRemoteClient(
      AppProductConfig appProductConfig, AppProductCipher appProductCipher) {
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideOnlineUpscaleRemoteClient(appProductConfig, appProductCipher));
  }
}
