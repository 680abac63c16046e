/*
 * Builds an AppInitializer from a BillingManager, a PurchaseManager and a CreditsManager, each
 * pulled from its own provider only when get runs.
 */
package com.app.aiimglarger.data.billing;

import dagger.internal.Factory;
import dagger.internal.Provider;

/**
 * 应用初始化类的构造工厂帮手
 * 【业务职责】：由 Dagger 注入框架自动生成，不可修改。用于向 IoC 容器提供 AppInitializer 的实体实例构造方案。
 */
public final class AppInitializer_Factory implements Factory<AppInitializer> {
  private final Provider<BillingManager> billingManagerProvider;

  private final Provider<PurchaseManager> purchaseManagerProvider;

  private final Provider<CreditsManager> creditsManagerProvider;

  /**
   * The constructor is private, so instances come only from create, which keeps the three
   * providers in the order billing, purchase, credits.
   */
  private AppInitializer_Factory(Provider<BillingManager> billingManagerProvider,
      Provider<PurchaseManager> purchaseManagerProvider,
      Provider<CreditsManager> creditsManagerProvider) {
    this.billingManagerProvider = billingManagerProvider;
    this.purchaseManagerProvider = purchaseManagerProvider;
    this.creditsManagerProvider = creditsManagerProvider;
  }

  public static AppInitializer_Factory create(Provider<BillingManager> billingManagerProvider,
      Provider<PurchaseManager> purchaseManagerProvider,
      Provider<CreditsManager> creditsManagerProvider) {
    return new AppInitializer_Factory(billingManagerProvider, purchaseManagerProvider, creditsManagerProvider);
  }

  /**
   * Usable without providers when the three managers are already at hand; the argument order must
   * match the AppInitializer constructor.
   */
  public static AppInitializer newInstance(BillingManager billingManager,
      PurchaseManager purchaseManager, CreditsManager creditsManager) {
    return new AppInitializer(billingManager, purchaseManager, creditsManager);
  }

  @Override
  public AppInitializer get() {
    // The providers are queried left to right on every call, and a new AppInitializer is built
    // each time.
    return newInstance(billingManagerProvider.get(), purchaseManagerProvider.get(), creditsManagerProvider.get());
  }
}
