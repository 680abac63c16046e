/*
 * Builds an EnlargeViewModel from nine providers: a Context, image saving, history storage, the
 * single-image entry policy resolver, online upscaling, the photo AI service, credits, purchases
 * and ads. create stores the providers, and get resolves every one in a fixed order and passes the
 * results to newInstance, which is the only place the constructor is called. Because get asks each
 * provider anew on every call, the providers' scoping decides whether view models share a
 * dependency; this class does not.
 */
package com.app.aiimglarger.presentation.enlarge;

import android.content.Context;

import com.app.aiimglarger.data.ads.AdManager;
import com.app.aiimglarger.data.billing.CreditsManager;
import com.app.aiimglarger.data.billing.PurchaseManager;
import com.app.aiimglarger.data.network.OnlineUpscaleService;
import com.app.aiimglarger.data.network.PhotoAIService;
import com.app.aiimglarger.data.repository.HistoryRepository;
import com.app.aiimglarger.domain.service.SingleImageEntryPolicyResolver;
import com.app.aiimglarger.util.ImageSaveHelper;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class EnlargeViewModel_Factory implements Factory<EnlargeViewModel> {
  /**
   * Providers are kept instead of resolved values, so each dependency is only built once get runs.
   */
  private final Provider<Context> contextProvider;

  private final Provider<ImageSaveHelper> imageSaveHelperProvider;

  private final Provider<HistoryRepository> historyRepositoryProvider;

  private final Provider<SingleImageEntryPolicyResolver> singleImageEntryPolicyResolverProvider;

  private final Provider<OnlineUpscaleService> onlineUpscaleServiceProvider;

  private final Provider<PhotoAIService> photoAIServiceProvider;

  private final Provider<CreditsManager> creditsManagerProvider;

  private final Provider<PurchaseManager> purchaseManagerProvider;

  private final Provider<AdManager> adManagerProvider;

  /**
   * This constructor is private, so instances come only from create, which takes the providers in
   * the view model constructor's order.
   */
  private EnlargeViewModel_Factory(Provider<Context> contextProvider,
      Provider<ImageSaveHelper> imageSaveHelperProvider,
      Provider<HistoryRepository> historyRepositoryProvider,
      Provider<SingleImageEntryPolicyResolver> singleImageEntryPolicyResolverProvider,
      Provider<OnlineUpscaleService> onlineUpscaleServiceProvider,
      Provider<PhotoAIService> photoAIServiceProvider,
      Provider<CreditsManager> creditsManagerProvider,
      Provider<PurchaseManager> purchaseManagerProvider, Provider<AdManager> adManagerProvider) {
    this.contextProvider = contextProvider;
    this.imageSaveHelperProvider = imageSaveHelperProvider;
    this.historyRepositoryProvider = historyRepositoryProvider;
    this.singleImageEntryPolicyResolverProvider = singleImageEntryPolicyResolverProvider;
    this.onlineUpscaleServiceProvider = onlineUpscaleServiceProvider;
    this.photoAIServiceProvider = photoAIServiceProvider;
    this.creditsManagerProvider = creditsManagerProvider;
    this.purchaseManagerProvider = purchaseManagerProvider;
    this.adManagerProvider = adManagerProvider;
  }

  @Override
  public EnlargeViewModel get() {
    // All nine providers are resolved before the constructor runs, so an exception from any one of
    // them stops the view model from being built.
    return newInstance(contextProvider.get(), imageSaveHelperProvider.get(), historyRepositoryProvider.get(), singleImageEntryPolicyResolverProvider.get(), onlineUpscaleServiceProvider.get(), photoAIServiceProvider.get(), creditsManagerProvider.get(), purchaseManagerProvider.get(), adManagerProvider.get());
  }

  /**
   * Each call returns a fresh factory that wraps the given providers. Nothing is resolved at this
   * point.
   */
  public static EnlargeViewModel_Factory create(Provider<Context> contextProvider,
      Provider<ImageSaveHelper> imageSaveHelperProvider,
      Provider<HistoryRepository> historyRepositoryProvider,
      Provider<SingleImageEntryPolicyResolver> singleImageEntryPolicyResolverProvider,
      Provider<OnlineUpscaleService> onlineUpscaleServiceProvider,
      Provider<PhotoAIService> photoAIServiceProvider,
      Provider<CreditsManager> creditsManagerProvider,
      Provider<PurchaseManager> purchaseManagerProvider, Provider<AdManager> adManagerProvider) {
    return new EnlargeViewModel_Factory(contextProvider, imageSaveHelperProvider, historyRepositoryProvider, singleImageEntryPolicyResolverProvider, onlineUpscaleServiceProvider, photoAIServiceProvider, creditsManagerProvider, purchaseManagerProvider, adManagerProvider);
  }

  /**
   * Lets a caller that already holds resolved dependencies build the view model directly, without
   * going through the providers.
   */
  public static EnlargeViewModel newInstance(Context context, ImageSaveHelper imageSaveHelper,
      HistoryRepository historyRepository,
      SingleImageEntryPolicyResolver singleImageEntryPolicyResolver,
      OnlineUpscaleService onlineUpscaleService, PhotoAIService photoAIService,
      CreditsManager creditsManager, PurchaseManager purchaseManager, AdManager adManager) {
    return new EnlargeViewModel(context, imageSaveHelper, historyRepository, singleImageEntryPolicyResolver, onlineUpscaleService, photoAIService, creditsManager, purchaseManager, adManager);
  }
}
