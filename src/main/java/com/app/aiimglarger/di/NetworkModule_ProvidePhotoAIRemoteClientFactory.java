/*
 * Builds the PhotoAIRemoteClient from a PhotoAIRequestCipher through NetworkModule. The cipher
 * provider is resolved on each get() call, and checkNotNullFromProvides throws if the module
 * yields null. The client produced here is the input of the PhotoAIService factory.
 */
package com.app.aiimglarger.di;

import com.app.aiimglarger.data.network.PhotoAIRemoteClient;
import com.app.aiimglarger.data.network.PhotoAIRequestCipher;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class NetworkModule_ProvidePhotoAIRemoteClientFactory implements Factory<PhotoAIRemoteClient> {
  private final Provider<PhotoAIRequestCipher> photoAIRequestCipherProvider;

  private NetworkModule_ProvidePhotoAIRemoteClientFactory(
      Provider<PhotoAIRequestCipher> photoAIRequestCipherProvider) {
    this.photoAIRequestCipherProvider = photoAIRequestCipherProvider;
  }

  @Override
  public PhotoAIRemoteClient get() {
    return providePhotoAIRemoteClient(photoAIRequestCipherProvider.get());
  }

  public static NetworkModule_ProvidePhotoAIRemoteClientFactory create(
      Provider<PhotoAIRequestCipher> photoAIRequestCipherProvider) {
    return new NetworkModule_ProvidePhotoAIRemoteClientFactory(photoAIRequestCipherProvider);
  }

  /**
   * Static path taking a ready cipher. get() only supplies that cipher from the provider.
   */
  public static PhotoAIRemoteClient providePhotoAIRemoteClient(
      PhotoAIRequestCipher photoAIRequestCipher) {
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.providePhotoAIRemoteClient(photoAIRequestCipher));
  }
}
