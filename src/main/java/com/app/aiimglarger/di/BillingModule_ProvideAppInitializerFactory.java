/*
 * Produces the AppInitializer by handing a BillingManager, a PurchaseManager and a CreditsManager
 * to BillingModule.provideAppInitializer. The providers are stored at create() time and resolved
 * only inside get(), so these three collaborators are not built when the factory is built. A null
 * from the module method is rejected by checkNotNullFromProvides instead of being returned.
 */
package com.app.aiimglarger.di;

import com.app.aiimglarger.data.billing.AppInitializer;
import com.app.aiimglarger.data.billing.BillingManager;
import com.app.aiimglarger.data.billing.CreditsManager;
import com.app.aiimglarger.data.billing.PurchaseManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class BillingModule_ProvideAppInitializerFactory implements Factory<AppInitializer> {
  private final Provider<BillingManager> billingManagerProvider;

  private final Provider<PurchaseManager> purchaseManagerProvider;

  private final Provider<CreditsManager> creditsManagerProvider;

  private BillingModule_ProvideAppInitializerFactory(
      Provider<BillingManager> billingManagerProvider,
      Provider<PurchaseManager> purchaseManagerProvider,
      Provider<CreditsManager> creditsManagerProvider) {
    this.billingManagerProvider = billingManagerProvider;
    this.purchaseManagerProvider = purchaseManagerProvider;
    this.creditsManagerProvider = creditsManagerProvider;
  }

  @Override
  public AppInitializer get() {
    // Arguments are resolved in the order billing, purchase, credits. When one of those providers
    // is unscoped, each call gives the initializer a fresh collaborator.
    return provideAppInitializer(billingManagerProvider.get(), purchaseManagerProvider.get(), creditsManagerProvider.get());
  }

  public static BillingModule_ProvideAppInitializerFactory create(
      Provider<BillingManager> billingManagerProvider,
      Provider<PurchaseManager> purchaseManagerProvider,
      Provider<CreditsManager> creditsManagerProvider) {
    return new BillingModule_ProvideAppInitializerFactory(billingManagerProvider, purchaseManagerProvider, creditsManagerProvider);
  }

  /**
   * Static path that shares the null check with get(). Use it when the three managers are already
   * at hand.
   */
  public static AppInitializer provideAppInitializer(BillingManager billingManager,
      PurchaseManager purchaseManager, CreditsManager creditsManager) {
    return Preconditions.checkNotNullFromProvides(BillingModule.INSTANCE.provideAppInitializer(billingManager, purchaseManager, creditsManager));
  }
}
