/*
 * Creates the PhotoAIService from a Context and a PhotoAIRemoteClient via NetworkModule. Together
 * with the cipher and remote-client factories it forms a chain: cipher, then remote client, then
 * service, then HistoryRepository. Each get() call resolves both providers again, and a null
 * module result raises an exception.
 */
package com.app.aiimglarger.di;

import android.content.Context;

import com.app.aiimglarger.data.network.PhotoAIRemoteClient;
import com.app.aiimglarger.data.network.PhotoAIService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class NetworkModule_ProvidePhotoAIServiceFactory implements Factory<PhotoAIService> {
  private final Provider<Context> contextProvider;

  private final Provider<PhotoAIRemoteClient> photoAIRemoteClientProvider;

  private NetworkModule_ProvidePhotoAIServiceFactory(Provider<Context> contextProvider,
      Provider<PhotoAIRemoteClient> photoAIRemoteClientProvider) {
    this.contextProvider = contextProvider;
    this.photoAIRemoteClientProvider = photoAIRemoteClientProvider;
  }

  @Override
  public PhotoAIService get() {
    // Resolving the remote-client provider may in turn resolve the request cipher behind it.
    return providePhotoAIService(contextProvider.get(), photoAIRemoteClientProvider.get());
  }

  public static NetworkModule_ProvidePhotoAIServiceFactory create(
      Provider<Context> contextProvider,
      Provider<PhotoAIRemoteClient> photoAIRemoteClientProvider) {
    return new NetworkModule_ProvidePhotoAIServiceFactory(contextProvider, photoAIRemoteClientProvider);
  }

  /**
   * Direct entry for callers that already hold both arguments. It keeps the null check that get()
   * relies on.
   */
  public static PhotoAIService providePhotoAIService(Context context,
      PhotoAIRemoteClient photoAIRemoteClient) {
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.providePhotoAIService(context, photoAIRemoteClient));
  }
}
