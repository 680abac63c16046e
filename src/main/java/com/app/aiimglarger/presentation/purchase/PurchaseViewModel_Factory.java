/*
 * Builds PurchaseViewModel instances for Dagger from four stored providers: context, billing,
 * purchase and credits. Each get call reads one value from every provider and hands the values to
 * newInstance, which calls the constructor. No view model is cached, so each get yields a new one.
 * Any sharing of the dependencies comes from the providers passed to create.
 */
package com.app.aiimglarger.presentation.purchase;

import android.content.Context;

import com.app.aiimglarger.data.billing.BillingManager;
import com.app.aiimglarger.data.billing.CreditsManager;
import com.app.aiimglarger.data.billing.PurchaseManager;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class PurchaseViewModel_Factory implements Factory<PurchaseViewModel> {
  private final Provider<Context> contextProvider;

  private final Provider<BillingManager> billingManagerProvider;

  private final Provider<PurchaseManager> purchaseManagerProvider;

  private final Provider<CreditsManager> creditsManagerProvider;

  /**
   * Private, so instances come only through create; the providers are kept as given, with no null
   * checks.
   */
  private PurchaseViewModel_Factory(Provider<Context> contextProvider,
      Provider<BillingManager> billingManagerProvider,
      Provider<PurchaseManager> purchaseManagerProvider,
      Provider<CreditsManager> creditsManagerProvider) {
    this.contextProvider = contextProvider;
    this.billingManagerProvider = billingManagerProvider;
    this.purchaseManagerProvider = purchaseManagerProvider;
    this.creditsManagerProvider = creditsManagerProvider;
  }

  @Override
  public PurchaseViewModel get() {
    // Providers are read here on each call, not when the factory is built; the order must match
    // the constructor's parameters: context, billing, purchase, credits.
    return newInstance(contextProvider.get(), billingManagerProvider.get(), purchaseManagerProvider.get(), creditsManagerProvider.get());
  }

  public static PurchaseViewModel_Factory create(Provider<Context> contextProvider,
      Provider<BillingManager> billingManagerProvider,
      Provider<PurchaseManager> purchaseManagerProvider,
      Provider<CreditsManager> creditsManagerProvider) {
    // Wraps the providers without calling them, so no dependency is built until get.
    return new PurchaseViewModel_Factory(contextProvider, billingManagerProvider, purchaseManagerProvider, creditsManagerProvider);
  }

  /**
   * Lets a caller that already holds all four dependencies build the view model directly, with no
   * providers involved.
   */
  public static PurchaseViewModel newInstance(Context context, BillingManager billingManager,
      PurchaseManager purchaseManager, CreditsManager creditsManager) {
    return new PurchaseViewModel(context, billingManager, purchaseManager, creditsManager);
  }
}
