/*
 * Builds a CreditsManager from a single Context supplied by a provider.
 */
package com.app.aiimglarger.data.billing;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

/**
 * 积分管理器的构造工厂帮手
 * 【业务职责】：由 Dagger 注入框架自动生成，不可修改。用于向 IoC 容器提供 CreditsManager 的实体实例构造方案。
 */
public final class CreditsManager_Factory implements Factory<CreditsManager> {
  private final Provider<Context> contextProvider;

  private CreditsManager_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  public static CreditsManager_Factory create(Provider<Context> contextProvider) {
    return new CreditsManager_Factory(contextProvider);
  }

  public static CreditsManager newInstance(Context context) {
    return new CreditsManager(context);
  }

  @Override
  public CreditsManager get() {
    // Every get reads the Context provider again and returns a new CreditsManager; newInstance
    // does the same for a Context already in hand.
    return newInstance(contextProvider.get());
  }
}
