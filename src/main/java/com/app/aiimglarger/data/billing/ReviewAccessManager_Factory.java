/*
 * Builds a ReviewAccessManager from one Context obtained through a provider.
 */
package com.app.aiimglarger.data.billing;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

/**
 * 审核访问管理器的构造工厂帮手
 * 【业务职责】：由 Dagger 注入框架自动生成，不可修改。用于向 IoC 容器提供 ReviewAccessManager 的实体实例构造方案。
 */
public final class ReviewAccessManager_Factory implements Factory<ReviewAccessManager> {
  private final Provider<Context> contextProvider;

  private ReviewAccessManager_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  /**
   * Returns a new factory on each call; the Context itself is read lazily, once for each get.
   */
  public static ReviewAccessManager_Factory create(Provider<Context> contextProvider) {
    return new ReviewAccessManager_Factory(contextProvider);
  }

  public static ReviewAccessManager newInstance(Context context) {
    return new ReviewAccessManager(context);
  }

  @Override
  public ReviewAccessManager get() {
    // Each call yields a separate ReviewAccessManager built from whatever the provider returns at
    // that moment.
    return newInstance(contextProvider.get());
  }
}
