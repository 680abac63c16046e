/*
 * Builds a BeautyViewModel from ten providers: a Context, the beauty processor, face detection,
 * image utilities, the photo AI service, history storage, a memory monitor, credits, purchases and
 * ads. create stores the providers, and get resolves every one in a fixed order and passes the
 * results to newInstance, which is the only place the constructor is called. Because get asks each
 * provider anew on every call, the providers' scoping decides whether view models share a
 * dependency; this class does not.
 */
package com.app.aiimglarger.presentation.beauty;

import android.content.Context;

import com.app.aiimglarger.data.ads.AdManager;
import com.app.aiimglarger.data.billing.CreditsManager;
import com.app.aiimglarger.data.billing.PurchaseManager;
import com.app.aiimglarger.data.network.PhotoAIService;
import com.app.aiimglarger.data.repository.HistoryRepository;
import com.app.aiimglarger.domain.processor.BeautyProcessorNew;
import com.app.aiimglarger.domain.service.FaceDetectionService;
import com.app.aiimglarger.domain.service.MemoryMonitor;
import com.app.aiimglarger.util.ImageUtilsHelper;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class BeautyViewModel_Factory implements Factory<BeautyViewModel> {
  /**
   * Providers are kept instead of resolved values, so each dependency is only built once get runs.
   */
  private final Provider<Context> contextProvider;

  private final Provider<BeautyProcessorNew> beautyProcessorProvider;

  private final Provider<FaceDetectionService> faceDetectionServiceProvider;

  private final Provider<ImageUtilsHelper> imageUtilsProvider;

  private final Provider<PhotoAIService> photoAIServiceProvider;

  private final Provider<HistoryRepository> historyRepositoryProvider;

  private final Provider<MemoryMonitor> memoryMonitorProvider;

  private final Provider<CreditsManager> creditsManagerProvider;

  private final Provider<PurchaseManager> purchaseManagerProvider;

  private final Provider<AdManager> adManagerProvider;

  /**
   * This constructor is private, so instances come only from create, which takes the providers in
   * the view model constructor's order.
   */
  private BeautyViewModel_Factory(Provider<Context> contextProvider,
      Provider<BeautyProcessorNew> beautyProcessorProvider,
      Provider<FaceDetectionService> faceDetectionServiceProvider,
      Provider<ImageUtilsHelper> imageUtilsProvider,
      Provider<PhotoAIService> photoAIServiceProvider,
      Provider<HistoryRepository> historyRepositoryProvider,
      Provider<MemoryMonitor> memoryMonitorProvider,
      Provider<CreditsManager> creditsManagerProvider,
      Provider<PurchaseManager> purchaseManagerProvider, Provider<AdManager> adManagerProvider) {
    this.contextProvider = contextProvider;
    this.beautyProcessorProvider = beautyProcessorProvider;
    this.faceDetectionServiceProvider = faceDetectionServiceProvider;
    this.imageUtilsProvider = imageUtilsProvider;
    this.photoAIServiceProvider = photoAIServiceProvider;
    this.historyRepositoryProvider = historyRepositoryProvider;
    this.memoryMonitorProvider = memoryMonitorProvider;
    this.creditsManagerProvider = creditsManagerProvider;
    this.purchaseManagerProvider = purchaseManagerProvider;
    this.adManagerProvider = adManagerProvider;
  }

  @Override
  public BeautyViewModel get() {
    // All ten providers are resolved before the constructor runs, so an exception from any one of
    // them stops the view model from being built.
    return newInstance(contextProvider.get(), beautyProcessorProvider.get(), faceDetectionServiceProvider.get(), imageUtilsProvider.get(), photoAIServiceProvider.get(), historyRepositoryProvider.get(), memoryMonitorProvider.get(), creditsManagerProvider.get(), purchaseManagerProvider.get(), adManagerProvider.get());
  }

  /**
   * Each call returns a fresh factory that wraps the given providers. Nothing is resolved at this
   * point.
   */
  public static BeautyViewModel_Factory create(Provider<Context> contextProvider,
      Provider<BeautyProcessorNew> beautyProcessorProvider,
      Provider<FaceDetectionService> faceDetectionServiceProvider,
      Provider<ImageUtilsHelper> imageUtilsProvider,
      Provider<PhotoAIService> photoAIServiceProvider,
      Provider<HistoryRepository> historyRepositoryProvider,
      Provider<MemoryMonitor> memoryMonitorProvider,
      Provider<CreditsManager> creditsManagerProvider,
      Provider<PurchaseManager> purchaseManagerProvider, Provider<AdManager> adManagerProvider) {
    return new BeautyViewModel_Factory(contextProvider, beautyProcessorProvider, faceDetectionServiceProvider, imageUtilsProvider, photoAIServiceProvider, historyRepositoryProvider, memoryMonitorProvider, creditsManagerProvider, purchaseManagerProvider, adManagerProvider);
  }

  /**
   * Lets a caller that already holds resolved dependencies build the view model directly, without
   * going through the providers.
   */
  public static BeautyViewModel newInstance(Context context, BeautyProcessorNew beautyProcessor,
      FaceDetectionService faceDetectionService, ImageUtilsHelper imageUtils,
      PhotoAIService photoAIService, HistoryRepository historyRepository,
      MemoryMonitor memoryMonitor, CreditsManager creditsManager, PurchaseManager purchaseManager,
      AdManager adManager) {
    return new BeautyViewModel(context, beautyProcessor, faceDetectionService, imageUtils, photoAIService, historyRepository, memoryMonitor, creditsManager, purchaseManager, adManager);
  }
}
