/*
 * Builds HistoryDetailViewModel instances for Dagger from seven providers that create stores. Each
 * get call asks every provider for one value and passes the values, in constructor order, to
 * newInstance, which calls the view model constructor. Nothing is cached here, so every get
 * returns a new view model. Any sharing of the dependencies comes from the providers passed in,
 * not from this class.
 */
package com.app.aiimglarger.presentation.history;

import android.content.Context;

import androidx.lifecycle.SavedStateHandle;

import com.app.aiimglarger.data.billing.CreditsManager;
import com.app.aiimglarger.data.billing.PurchaseManager;
import com.app.aiimglarger.data.network.OnlineUpscaleService;
import com.app.aiimglarger.data.network.PhotoAIService;
import com.app.aiimglarger.data.repository.HistoryRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class HistoryDetailViewModel_Factory implements Factory<HistoryDetailViewModel> {
  /**
   * Supplies the SavedStateHandle for the view model; like the other six provider fields, it is
   * read once on each get call and not at construction.
   */
  private final Provider<SavedStateHandle> savedStateHandleProvider;

  private final Provider<HistoryRepository> historyRepositoryProvider;

  private final Provider<OnlineUpscaleService> onlineUpscaleServiceProvider;

  private final Provider<PhotoAIService> photoAIServiceProvider;

  private final Provider<CreditsManager> creditsManagerProvider;

  private final Provider<PurchaseManager> purchaseManagerProvider;

  private final Provider<Context> contextProvider;

  /**
   * Private, so instances come only through create; the providers are stored as given, with no
   * null checks.
   */
  private HistoryDetailViewModel_Factory(Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<HistoryRepository> historyRepositoryProvider,
      Provider<OnlineUpscaleService> onlineUpscaleServiceProvider,
      Provider<PhotoAIService> photoAIServiceProvider,
      Provider<CreditsManager> creditsManagerProvider,
      Provider<PurchaseManager> purchaseManagerProvider, Provider<Context> contextProvider) {
    this.savedStateHandleProvider = savedStateHandleProvider;
    this.historyRepositoryProvider = historyRepositoryProvider;
    this.onlineUpscaleServiceProvider = onlineUpscaleServiceProvider;
    this.photoAIServiceProvider = photoAIServiceProvider;
    this.creditsManagerProvider = creditsManagerProvider;
    this.purchaseManagerProvider = purchaseManagerProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public HistoryDetailViewModel get() {
    // Argument order must match newInstance's parameter list; the seven parameter types all
    // differ, so a swap fails to compile rather than passing the wrong object.
    return newInstance(savedStateHandleProvider.get(), historyRepositoryProvider.get(), onlineUpscaleServiceProvider.get(), photoAIServiceProvider.get(), creditsManagerProvider.get(), purchaseManagerProvider.get(), contextProvider.get());
  }

  /**
   * Wraps the providers without touching them, so no dependency is created until get runs.
   */
  public static HistoryDetailViewModel_Factory create(
      Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<HistoryRepository> historyRepositoryProvider,
      Provider<OnlineUpscaleService> onlineUpscaleServiceProvider,
      Provider<PhotoAIService> photoAIServiceProvider,
      Provider<CreditsManager> creditsManagerProvider,
      Provider<PurchaseManager> purchaseManagerProvider, Provider<Context> contextProvider) {
    return new HistoryDetailViewModel_Factory(savedStateHandleProvider, historyRepositoryProvider, onlineUpscaleServiceProvider, photoAIServiceProvider, creditsManagerProvider, purchaseManagerProvider, contextProvider);
  }

  /**
   * Lets a caller that already holds all seven dependencies build the view model directly, with no
   * providers involved; it adds nothing beyond the constructor call.
   */
  public static HistoryDetailViewModel newInstance(SavedStateHandle savedStateHandle,
      HistoryRepository historyRepository, OnlineUpscaleService onlineUpscaleService,
      PhotoAIService photoAIService, CreditsManager creditsManager,
      PurchaseManager purchaseManager, Context context) {
    return new HistoryDetailViewModel(savedStateHandle, historyRepository, onlineUpscaleService, photoAIService, creditsManager, purchaseManager, context);
  }
}
