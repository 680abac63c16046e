/*
 * Produces the OnlineUpscaleService from a Context and an OnlineUpscaleRemoteClient via
 * NetworkModule. create() records the providers, and get() resolves both each time and forwards
 * them. A null module result is turned into an exception by checkNotNullFromProvides. The service
 * is one of the four inputs that HistoryRepository_Factory passes to the repository constructor.
 */
package com.app.aiimglarger.di;

import android.content.Context;

import com.app.aiimglarger.data.network.OnlineUpscaleRemoteClient;
import com.app.aiimglarger.data.network.OnlineUpscaleService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class NetworkModule_ProvideOnlineUpscaleServiceFactory implements Factory<OnlineUpscaleService> {
  private final Provider<Context> contextProvider;

  private final Provider<OnlineUpscaleRemoteClient> onlineUpscaleRemoteClientProvider;

  private NetworkModule_ProvideOnlineUpscaleServiceFactory(Provider<Context> contextProvider,
      Provider<OnlineUpscaleRemoteClient> onlineUpscaleRemoteClientProvider) {
    this.contextProvider = contextProvider;
    this.onlineUpscaleRemoteClientProvider = onlineUpscaleRemoteClientProvider;
  }

  @Override
  public OnlineUpscaleService get() {
    // Resolving the remote-client provider can itself trigger resolution of the config and cipher
    // behind it.
    return provideOnlineUpscaleService(contextProvider.get(), onlineUpscaleRemoteClientProvider.get());
  }

  public static NetworkModule_ProvideOnlineUpscaleServiceFactory create(
      Provider<Context> contextProvider,
      Provider<OnlineUpscaleRemoteClient> onlineUpscaleRemoteClientProvider) {
    return new NetworkModule_ProvideOnlineUpscaleServiceFactory(contextProvider, onlineUpscaleRemoteClientProvider);
  }

  /**
   * Direct entry that skips the providers but keeps the non-null check.
   */
  public static OnlineUpscaleService provideOnlineUpscaleService(Context context,
      OnlineUpscaleRemoteClient onlineUpscaleRemoteClient) {
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideOnlineUpscaleService(context, onlineUpscaleRemoteClient));
  }
}
