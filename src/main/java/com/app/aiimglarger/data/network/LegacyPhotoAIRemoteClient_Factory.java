/*
 * Builds a LegacyPhotoAIRemoteClient from a PhotoAIRequestCipher supplied by a provider.
 */
package com.app.aiimglarger.data.network;

import dagger.internal.Factory;
import dagger.internal.Provider;

/**
 * 旧版 PhotoAI 远程客户端的构造工厂帮手
 * 【业务职责】：由 Dagger 注入框架自动生成，不可修改。用于向 IoC 容器提供 LegacyPhotoAIRemoteClient 的实体实例构造方案。
 */
public final class LegacyPhotoAIRemoteClient_Factory implements Factory<LegacyPhotoAIRemoteClient> {
  private final Provider<PhotoAIRequestCipher> requestCipherProvider;

  private LegacyPhotoAIRemoteClient_Factory(Provider<PhotoAIRequestCipher> requestCipherProvider) {
    this.requestCipherProvider = requestCipherProvider;
  }

  /**
   * Creates a factory holding the cipher provider; nothing is resolved at this point.
   */
  public static LegacyPhotoAIRemoteClient_Factory create(
      Provider<PhotoAIRequestCipher> requestCipherProvider) {
    return new LegacyPhotoAIRemoteClient_Factory(requestCipherProvider);
  }

  /**
   * Lets a caller pass a cipher directly instead of going through the provider.
   */
  public static LegacyPhotoAIRemoteClient newInstance(PhotoAIRequestCipher requestCipher) {
    return new LegacyPhotoAIRemoteClient(requestCipher);
  }

  @Override
  public LegacyPhotoAIRemoteClient get() {
    // Resolves the cipher on each call and returns a new client around it.
    return newInstance(requestCipherProvider.get());
  }
}
