/*
 * Builds a RealPlksrU2RemoteClient from an AppProductConfig and an AppProductCipher, each taken
 * from its provider when get runs.
 */
package com.app.aiimglarger.data.network;

import dagger.internal.Factory;
import dagger.internal.Provider;

/**
 * RealPlksrU2 远程客户端的构造工厂帮手
 * 【业务职责】：由 Dagger 注入框架自动生成，不可修改。用于向 IoC 容器提供 RealPlksrU2RemoteClient 的实体实例构造方案。
 */
public final class RealPlksrU2RemoteClient_Factory implements Factory<RealPlksrU2RemoteClient> {
  private final Provider<AppProductConfig> appProductConfigProvider;

  /**
   * The dependency type is AppProductCipher, so the client receives whatever the graph binds for
   * that type rather than a specific cipher class.
   */
  private final Provider<AppProductCipher> appProductCipherProvider;

  private RealPlksrU2RemoteClient_Factory(Provider<AppProductConfig> appProductConfigProvider,
      Provider<AppProductCipher> appProductCipherProvider) {
    this.appProductConfigProvider = appProductConfigProvider;
    this.appProductCipherProvider = appProductCipherProvider;
  }

  public static RealPlksrU2RemoteClient_Factory create(
      Provider<AppProductConfig> appProductConfigProvider,
      Provider<AppProductCipher> appProductCipherProvider) {
    return new RealPlksrU2RemoteClient_Factory(appProductConfigProvider, appProductCipherProvider);
  }

  /**
   * This static form builds the client from values already resolved, in config then cipher order.
   */
  public static RealPlksrU2RemoteClient newInstance(AppProductConfig appProductConfig,
      AppProductCipher appProductCipher) {
    return new RealPlksrU2RemoteClient(appProductConfig, appProductCipher);
  }

  @Override
  public RealPlksrU2RemoteClient get() {
    // Both providers are asked again on every call, and a new client is constructed each time.
    return newInstance(appProductConfigProvider.get(), appProductCipherProvider.get());
  }
}
