/*
 * Builds HistoryRepository objects from four providers: a Context, a HistoryDao, an
 * OnlineUpscaleService and a PhotoAIService. create() only stores the providers and resolves none
 * of them. Each get() call asks every provider for a value, in constructor-argument order, and
 * passes the values to newInstance, which calls the constructor. The factory keeps no instance of
 * its own, so whether repeated get() calls share one repository depends on the scoping around it.
 */
package com.app.aiimglarger.data.repository;

import android.content.Context;

import com.app.aiimglarger.data.local.dao.HistoryDao;
import com.app.aiimglarger.data.network.OnlineUpscaleService;
import com.app.aiimglarger.data.network.PhotoAIService;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class HistoryRepository_Factory implements Factory<HistoryRepository> {
  private final Provider<Context> contextProvider;

  private final Provider<HistoryDao> historyDaoProvider;

  private final Provider<OnlineUpscaleService> onlineUpscaleServiceProvider;

  private final Provider<PhotoAIService> photoAIServiceProvider;

  /**
   * Private, so instances come only through create(). The providers are held as given and are not
   * asked for values until get() runs.
   */
  private HistoryRepository_Factory(Provider<Context> contextProvider,
      Provider<HistoryDao> historyDaoProvider,
      Provider<OnlineUpscaleService> onlineUpscaleServiceProvider,
      Provider<PhotoAIService> photoAIServiceProvider) {
    this.contextProvider = contextProvider;
    this.historyDaoProvider = historyDaoProvider;
    this.onlineUpscaleServiceProvider = onlineUpscaleServiceProvider;
    this.photoAIServiceProvider = photoAIServiceProvider;
  }

  @Override
  public HistoryRepository get() {
    return newInstance(contextProvider.get(), historyDaoProvider.get(), onlineUpscaleServiceProvider.get(), photoAIServiceProvider.get());
  }

  public static HistoryRepository_Factory create(Provider<Context> contextProvider,
      Provider<HistoryDao> historyDaoProvider,
      Provider<OnlineUpscaleService> onlineUpscaleServiceProvider,
      Provider<PhotoAIService> photoAIServiceProvider) {
    return new HistoryRepository_Factory(contextProvider, historyDaoProvider, onlineUpscaleServiceProvider, photoAIServiceProvider);
  }

  /**
   * Static constructor call that skips the providers, for callers that already hold the four
   * dependencies. get() routes through it, so the construction happens in one place.
   */
  public static HistoryRepository newInstance(Context context, HistoryDao historyDao,
      OnlineUpscaleService onlineUpscaleService, PhotoAIService photoAIService) {
    return new HistoryRepository(context, historyDao, onlineUpscaleService, photoAIService);
  }
}
