/*
 * Builds an AppProductAesGcmCipher from an AppProductConfig obtained through a provider.
 */
package com.app.aiimglarger.data.network;

import dagger.internal.Factory;
import dagger.internal.Provider;

/**
 * 产品级别 AES 加解密器的构造工厂帮手
 * 【业务职责】：由 Dagger 注入框架自动生成，不可修改。用于向 IoC 容器提供 AppProductAesGcmCipher 的实体实例构造方案。
 */
public final class AppProductAesGcmCipher_Factory implements Factory<AppProductAesGcmCipher> {
  private final Provider<AppProductConfig> appProductConfigProvider;

  private AppProductAesGcmCipher_Factory(Provider<AppProductConfig> appProductConfigProvider) {
    this.appProductConfigProvider = appProductConfigProvider;
  }

  /**
   * Only stores the provider; the configuration is not read until get runs, so the factory can
   * exist before the config is available.
   */
  public static AppProductAesGcmCipher_Factory create(
      Provider<AppProductConfig> appProductConfigProvider) {
    return new AppProductAesGcmCipher_Factory(appProductConfigProvider);
  }

  public static AppProductAesGcmCipher newInstance(AppProductConfig appProductConfig) {
    return new AppProductAesGcmCipher(appProductConfig);
  }

  @Override
  public AppProductAesGcmCipher get() {
    // Each get fetches the config and wraps it in a new cipher object.
    return newInstance(appProductConfigProvider.get());
  }
}
