/*
 * Builds an OnlineUpscaleService from a Context and an OnlineUpscaleRemoteClient, both resolved
 * through providers when get is called.
 */
package com.app.aiimglarger.data.network;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

/**
 * 云端超分服务的构造工厂帮手
 * 【业务职责】：由 Dagger 注入框架自动生成，不可修改。用于向 IoC 容器提供 OnlineUpscaleService 的实体实例构造方案。
 */
public final class OnlineUpscaleService_Factory implements Factory<OnlineUpscaleService> {
  private final Provider<Context> contextProvider;
  /**
   * Typed to OnlineUpscaleRemoteClient, so the service receives whichever binding the graph
   * supplies for that type.
   */
  private final Provider<OnlineUpscaleRemoteClient> remoteClientProvider;

  private OnlineUpscaleService_Factory(Provider<Context> contextProvider,
      Provider<OnlineUpscaleRemoteClient> remoteClientProvider) {
    this.contextProvider = contextProvider;
    this.remoteClientProvider = remoteClientProvider;
  }

  public static OnlineUpscaleService_Factory create(Provider<Context> contextProvider,
                                                    Provider<OnlineUpscaleRemoteClient> remoteClientProvider) {
    return new OnlineUpscaleService_Factory(contextProvider, remoteClientProvider);
  }

  /**
   * Direct path for callers holding both arguments; the order is context first, then remote
   * client.
   */
  public static OnlineUpscaleService newInstance(Context context, OnlineUpscaleRemoteClient remoteClient) {
    return new OnlineUpscaleService(context, remoteClient);
  }

  @Override
  public OnlineUpscaleService get() {
    // Both providers are queried on each call and a new service object is returned.
    return newInstance(contextProvider.get(), remoteClientProvider.get());
  }
}
