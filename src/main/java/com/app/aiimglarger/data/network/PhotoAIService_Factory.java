/*
 * Builds a PhotoAIService from a Context and a PhotoAIRemoteClient obtained through two providers.
 */
package com.app.aiimglarger.data.network;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

/**
 * PhotoAI 服务的构造工厂帮手
 * 【业务职责】：由 Dagger 注入框架自动生成，不可修改。用于向 IoC 容器提供 PhotoAIService 的实体实例构造方案。
 */
public final class PhotoAIService_Factory implements Factory<PhotoAIService> {
  private final Provider<Context> contextProvider;
  private final Provider<PhotoAIRemoteClient> remoteClientProvider;

  /**
   * Only stores the providers; the constructor is private, so create is the entry point.
   */
  private PhotoAIService_Factory(Provider<Context> contextProvider,
      Provider<PhotoAIRemoteClient> remoteClientProvider) {
    this.contextProvider = contextProvider;
    this.remoteClientProvider = remoteClientProvider;
  }

  public static PhotoAIService_Factory create(Provider<Context> contextProvider,
                                              Provider<PhotoAIRemoteClient> remoteClientProvider) {
    return new PhotoAIService_Factory(contextProvider, remoteClientProvider);
  }

  public static PhotoAIService newInstance(Context context, PhotoAIRemoteClient remoteClient) {
    // Constructs the service directly from values already in hand, in the same argument order that
    // get uses.
    return new PhotoAIService(context, remoteClient);
  }

  @Override
  public PhotoAIService get() {
    // Each call resolves the context, then the remote client, and returns a separate
    // PhotoAIService.
    return newInstance(contextProvider.get(), remoteClientProvider.get());
  }
}
