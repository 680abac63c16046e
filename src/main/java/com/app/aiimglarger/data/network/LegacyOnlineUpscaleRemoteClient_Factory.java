/*
 * Builds a LegacyOnlineUpscaleRemoteClient around a PhotoAIRemoteClient taken from a provider.
 */
package com.app.aiimglarger.data.network;

import dagger.internal.Factory;
import dagger.internal.Provider;

/**
 * 旧版云端超分远程客户端的构造工厂帮手
 * 【业务职责】：由 Dagger 注入框架自动生成，不可修改。用于向 IoC 容器提供 LegacyOnlineUpscaleRemoteClient 的实体实例构造方案。
 */
public final class LegacyOnlineUpscaleRemoteClient_Factory implements Factory<LegacyOnlineUpscaleRemoteClient> {
  private final Provider<PhotoAIRemoteClient> photoAIRemoteClientProvider;

  private LegacyOnlineUpscaleRemoteClient_Factory(
      Provider<PhotoAIRemoteClient> photoAIRemoteClientProvider) {
    // The provider is kept, not its value, so the PhotoAIRemoteClient is resolved again on each
    // get.
    this.photoAIRemoteClientProvider = photoAIRemoteClientProvider;
  }

  public static LegacyOnlineUpscaleRemoteClient_Factory create(
      Provider<PhotoAIRemoteClient> photoAIRemoteClientProvider) {
    return new LegacyOnlineUpscaleRemoteClient_Factory(photoAIRemoteClientProvider);
  }

  public static LegacyOnlineUpscaleRemoteClient newInstance(
      PhotoAIRemoteClient photoAIRemoteClient) {
    // Same construction as get, for a caller that already holds a PhotoAIRemoteClient.
    return new LegacyOnlineUpscaleRemoteClient(photoAIRemoteClient);
  }

  @Override
  public LegacyOnlineUpscaleRemoteClient get() {
    // A new wrapper is created on every call; sharing one instance depends on how the provider and
    // callers are scoped.
    return newInstance(photoAIRemoteClientProvider.get());
  }
}
