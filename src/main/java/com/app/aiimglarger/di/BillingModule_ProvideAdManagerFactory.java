/*
 * Supplies an AdManager by passing a Context and a CreditsManager to
 * BillingModule.provideAdManager. Both providers are resolved again on every get() call. The
 * module's result goes through checkNotNullFromProvides, which throws if the module returns null,
 * so a null never reaches an injection site.
 */
package com.app.aiimglarger.di;

import android.content.Context;

import com.app.aiimglarger.data.ads.AdManager;
import com.app.aiimglarger.data.billing.CreditsManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class BillingModule_ProvideAdManagerFactory implements Factory<AdManager> {
  private final Provider<Context> contextProvider;

  private final Provider<CreditsManager> creditsManagerProvider;

  private BillingModule_ProvideAdManagerFactory(Provider<Context> contextProvider,
      Provider<CreditsManager> creditsManagerProvider) {
    this.contextProvider = contextProvider;
    this.creditsManagerProvider = creditsManagerProvider;
  }

  @Override
  public AdManager get() {
    return provideAdManager(contextProvider.get(), creditsManagerProvider.get());
  }

  public static BillingModule_ProvideAdManagerFactory create(
      Provider<Context> contextProvider, Provider<CreditsManager> creditsManagerProvider) {
    return new BillingModule_ProvideAdManagerFactory(contextProvider, creditsManagerProvider);
  }

  /**
   * Callable directly with ready arguments. get() only fills in the arguments from the providers,
   * and neither path caches the result.
   */
  public static AdManager provideAdManager(Context context, CreditsManager creditsManager) {
    return Preconditions.checkNotNullFromProvides(BillingModule.INSTANCE.provideAdManager(context, creditsManager));
  }
}
