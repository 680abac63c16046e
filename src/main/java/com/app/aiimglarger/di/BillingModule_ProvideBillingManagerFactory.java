/*
 * Obtains a BillingManager from BillingModule using only a Context. The context provider is
 * resolved on each get() call. A null module result is rejected through checkNotNullFromProvides.
 */
package com.app.aiimglarger.di;

import android.content.Context;

import com.app.aiimglarger.data.billing.BillingManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class BillingModule_ProvideBillingManagerFactory implements Factory<BillingManager> {
  private final Provider<Context> contextProvider;

  private BillingModule_ProvideBillingManagerFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public BillingManager get() {
    return provideBillingManager(contextProvider.get());
  }

  public static BillingModule_ProvideBillingManagerFactory create(
      Provider<Context> contextProvider) {
    return new BillingModule_ProvideBillingManagerFactory(contextProvider);
  }

  /**
   * Direct entry taking the Context. The PurchaseManager and AppInitializer factories also take a
   * BillingManager, so what this returns can flow into both.
   */
  public static BillingManager provideBillingManager(Context context) {
    return Preconditions.checkNotNullFromProvides(BillingModule.INSTANCE.provideBillingManager(context));
  }
}
