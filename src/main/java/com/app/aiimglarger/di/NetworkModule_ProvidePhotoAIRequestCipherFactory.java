/*
 * Supplies the PhotoAIRequestCipher from the argument-free
 * NetworkModule.providePhotoAIRequestCipher. The module result is checked for null, and one shared
 * factory object serves all callers.
 */
package com.app.aiimglarger.di;

import com.app.aiimglarger.data.network.PhotoAIRequestCipher;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class NetworkModule_ProvidePhotoAIRequestCipherFactory implements Factory<PhotoAIRequestCipher> {
  @Override
  public PhotoAIRequestCipher get() {
    return providePhotoAIRequestCipher();
  }

  public static NetworkModule_ProvidePhotoAIRequestCipherFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static PhotoAIRequestCipher providePhotoAIRequestCipher() {
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.providePhotoAIRequestCipher());
  }

  /**
   * The factory is created on first create(). Each get() call still asks the module for a cipher.
   */
  private static final class InstanceHolder {
    static final NetworkModule_ProvidePhotoAIRequestCipherFactory INSTANCE = new NetworkModule_ProvidePhotoAIRequestCipherFactory();
  }
}
