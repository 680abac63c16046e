/*
 * Builds an AdManager from a Context and a CreditsManager, both fetched through injected providers
 * only when an instance is requested.
 */
package com.app.aiimglarger.data.ads;

import android.content.Context;

import com.app.aiimglarger.data.billing.CreditsManager;

import dagger.internal.Factory;
import dagger.internal.Provider;

/**
 * 广告管理器的构造工厂帮手
 * 【业务职责】：由 Dagger 注入框架自动生成，不可修改。用于向 IoC 容器提供 AdManager 的实体实例构造方案。
 */
public final class AdManager_Factory implements Factory<AdManager> {
  private final Provider<Context> contextProvider;

  private final Provider<CreditsManager> creditsManagerProvider;

  private AdManager_Factory(Provider<Context> contextProvider,
      Provider<CreditsManager> creditsManagerProvider) {
    this.contextProvider = contextProvider;
    this.creditsManagerProvider = creditsManagerProvider;
  }

  /**
   * create only stores the two providers and calls neither of them, so the factory can be wired up
   * before the dependencies themselves exist.
   */
  public static AdManager_Factory create(Provider<Context> contextProvider,
      Provider<CreditsManager> creditsManagerProvider) {
    return new AdManager_Factory(contextProvider, creditsManagerProvider);
  }

  public static AdManager newInstance(Context context, CreditsManager creditsManager) {
    return new AdManager(context, creditsManager);
  }

  @Override
  public AdManager get() {
    // Each call asks both providers again and constructs a fresh AdManager, so any sharing of one
    // instance must come from how callers or providers are scoped.
    return newInstance(contextProvider.get(), creditsManagerProvider.get());
  }
}
