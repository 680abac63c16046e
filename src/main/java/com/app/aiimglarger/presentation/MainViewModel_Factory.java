/*
 * Creates MainViewModel instances from five dependencies: preferences, purchase, credits, ad and
 * single-image entry policy objects. create stores a provider for each, and get pulls one value
 * from every provider and passes them to newInstance, which calls the constructor in the same
 * order. Adding or reordering a constructor parameter means changing the fields, the constructor
 * and create parameter lists, and both call sites together.
 */
package com.app.aiimglarger.presentation;

import com.app.aiimglarger.data.ads.AdManager;
import com.app.aiimglarger.data.billing.CreditsManager;
import com.app.aiimglarger.data.billing.PurchaseManager;
import com.app.aiimglarger.data.local.PreferencesManager;
import com.app.aiimglarger.domain.service.SingleImageEntryPolicyResolver;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class MainViewModel_Factory implements Factory<MainViewModel> {
  private final Provider<PreferencesManager> preferencesManagerProvider;

  private final Provider<PurchaseManager> purchaseManagerProvider;

  private final Provider<CreditsManager> creditsManagerProvider;

  private final Provider<AdManager> adManagerProvider;

  private final Provider<SingleImageEntryPolicyResolver> singleImageEntryPolicyResolverProvider;

  /**
   * Private; factories are obtained only through create.
   */
  private MainViewModel_Factory(Provider<PreferencesManager> preferencesManagerProvider,
      Provider<PurchaseManager> purchaseManagerProvider,
      Provider<CreditsManager> creditsManagerProvider, Provider<AdManager> adManagerProvider,
      Provider<SingleImageEntryPolicyResolver> singleImageEntryPolicyResolverProvider) {
    this.preferencesManagerProvider = preferencesManagerProvider;
    this.purchaseManagerProvider = purchaseManagerProvider;
    this.creditsManagerProvider = creditsManagerProvider;
    this.adManagerProvider = adManagerProvider;
    this.singleImageEntryPolicyResolverProvider = singleImageEntryPolicyResolverProvider;
  }

  @Override
  public MainViewModel get() {
    // Providers are called left to right in constructor-parameter order, one call each, so a new
    // view model receives whatever each provider returns at this moment.
    return newInstance(preferencesManagerProvider.get(), purchaseManagerProvider.get(), creditsManagerProvider.get(), adManagerProvider.get(), singleImageEntryPolicyResolverProvider.get());
  }

  public static MainViewModel_Factory create(
      Provider<PreferencesManager> preferencesManagerProvider,
      Provider<PurchaseManager> purchaseManagerProvider,
      Provider<CreditsManager> creditsManagerProvider, Provider<AdManager> adManagerProvider,
      Provider<SingleImageEntryPolicyResolver> singleImageEntryPolicyResolverProvider) {
    return new MainViewModel_Factory(preferencesManagerProvider, purchaseManagerProvider, creditsManagerProvider, adManagerProvider, singleImageEntryPolicyResolverProvider);
  }

  public static MainViewModel newInstance(PreferencesManager preferencesManager,
      PurchaseManager purchaseManager, CreditsManager creditsManager, AdManager adManager,
      SingleImageEntryPolicyResolver singleImageEntryPolicyResolver) {
    // Accepts dependencies that are already built, so a caller can make the view model without
    // providers; argument order must match MainViewModel's constructor.
    return new MainViewModel(preferencesManager, purchaseManager, creditsManager, adManager, singleImageEntryPolicyResolver);
  }
}
