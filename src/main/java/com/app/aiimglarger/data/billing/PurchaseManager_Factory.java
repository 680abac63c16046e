/*
 * Builds a PurchaseManager from a Context, a BillingManager and a ReviewAccessManager, fetching
 * each from its provider only when get runs.
 */
package com.app.aiimglarger.data.billing;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

/**
 * 购买管理类的构造工厂帮手
 * 【业务职责】：由 Dagger 注入框架自动生成，不可修改。用于向 IoC 容器提供 PurchaseManager 的实体实例构造方案。
 */
public final class PurchaseManager_Factory implements Factory<PurchaseManager> {
  private final Provider<Context> contextProvider;

  private final Provider<BillingManager> billingManagerProvider;

  private final Provider<ReviewAccessManager> reviewAccessManagerProvider;

  /**
   * Only assigns the providers without calling them, so creating the factory does not yet need any
   * of the three dependencies.
   */
  private PurchaseManager_Factory(Provider<Context> contextProvider,
      Provider<BillingManager> billingManagerProvider,
      Provider<ReviewAccessManager> reviewAccessManagerProvider) {
    this.contextProvider = contextProvider;
    this.billingManagerProvider = billingManagerProvider;
    this.reviewAccessManagerProvider = reviewAccessManagerProvider;
  }

  public static PurchaseManager_Factory create(Provider<Context> contextProvider,
      Provider<BillingManager> billingManagerProvider,
      Provider<ReviewAccessManager> reviewAccessManagerProvider) {
    return new PurchaseManager_Factory(contextProvider, billingManagerProvider, reviewAccessManagerProvider);
  }

  /**
   * Direct construction for callers that already hold the three dependencies, in the constructor's
   * order of context, billing, review access.
   */
  public static PurchaseManager newInstance(Context context,
      BillingManager billingManager, ReviewAccessManager reviewAccessManager) {
    return new PurchaseManager(context, billingManager, reviewAccessManager);
  }

  @Override
  public PurchaseManager get() {
    // Calls the three providers in argument order and builds a new PurchaseManager on each get.
    return newInstance(contextProvider.get(), billingManagerProvider.get(), reviewAccessManagerProvider.get());
  }
}
