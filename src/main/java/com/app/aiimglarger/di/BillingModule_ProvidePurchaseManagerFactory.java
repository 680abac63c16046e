/*
 * Creates a PurchaseManager by passing a Context, a BillingManager and a ReviewAccessManager to
 * BillingModule.providePurchaseManager. create() only records the three providers. get() resolves
 * them each time it runs and forwards the results, and checkNotNullFromProvides turns a null
 * module result into an exception. The PurchaseManager in turn is one of the three inputs of the
 * AppInitializer factory.
 */
package com.app.aiimglarger.di;

import android.content.Context;

import com.app.aiimglarger.data.billing.BillingManager;
import com.app.aiimglarger.data.billing.PurchaseManager;
import com.app.aiimglarger.data.billing.ReviewAccessManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class BillingModule_ProvidePurchaseManagerFactory implements Factory<PurchaseManager> {
  private final Provider<Context> contextProvider;

  private final Provider<BillingManager> billingManagerProvider;

  private final Provider<ReviewAccessManager> reviewAccessManagerProvider;

  private BillingModule_ProvidePurchaseManagerFactory(Provider<Context> contextProvider,
      Provider<BillingManager> billingManagerProvider,
      Provider<ReviewAccessManager> reviewAccessManagerProvider) {
    this.contextProvider = contextProvider;
    this.billingManagerProvider = billingManagerProvider;
    this.reviewAccessManagerProvider = reviewAccessManagerProvider;
  }

  @Override
  public PurchaseManager get() {
    // Providers are asked in parameter order: context, billing, review access. Each get() repeats
    // all three lookups, because this class stores no resolved values.
    return providePurchaseManager(contextProvider.get(), billingManagerProvider.get(), reviewAccessManagerProvider.get());
  }

  public static BillingModule_ProvidePurchaseManagerFactory create(
      Provider<Context> contextProvider, Provider<BillingManager> billingManagerProvider,
      Provider<ReviewAccessManager> reviewAccessManagerProvider) {
    return new BillingModule_ProvidePurchaseManagerFactory(contextProvider, billingManagerProvider, reviewAccessManagerProvider);
  }

  /**
   * Static path for callers that already hold all three dependencies. It applies the same null
   * check as get().
   */
  public static PurchaseManager providePurchaseManager(Context context,
      BillingManager billingManager, ReviewAccessManager reviewAccessManager) {
    return Preconditions.checkNotNullFromProvides(BillingModule.INSTANCE.providePurchaseManager(context, billingManager, reviewAccessManager));
  }
}
