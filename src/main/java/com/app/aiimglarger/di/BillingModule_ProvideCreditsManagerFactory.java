/*
 * Obtains a CreditsManager from BillingModule using only a Context. The context provider is
 * resolved on every get() call, and checkNotNullFromProvides throws if the module hands back null.
 */
package com.app.aiimglarger.di;

import android.content.Context;

import com.app.aiimglarger.data.billing.CreditsManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class BillingModule_ProvideCreditsManagerFactory implements Factory<CreditsManager> {
  private final Provider<Context> contextProvider;

  private BillingModule_ProvideCreditsManagerFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public CreditsManager get() {
    return provideCreditsManager(contextProvider.get());
  }

  public static BillingModule_ProvideCreditsManagerFactory create(
      Provider<Context> contextProvider) {
    return new BillingModule_ProvideCreditsManagerFactory(contextProvider);
  }

  /**
   * Static form of get(). The AdManager and AppInitializer factories both take a CreditsManager as
   * input.
   */
  public static CreditsManager provideCreditsManager(Context context) {
    return Preconditions.checkNotNullFromProvides(BillingModule.INSTANCE.provideCreditsManager(context));
  }
}
