/*
 * Builds a BatchUpscaleViewModel by pulling a Context, an ImageSaveHelper and a PurchaseManager
 * from three providers and passing them to the view model's constructor. create wraps the
 * providers, and get resolves them and hands the results to newInstance, which is the only place
 * the constructor is called.
 */
package com.app.aiimglarger.presentation.batch;

import android.content.Context;

import com.app.aiimglarger.data.billing.PurchaseManager;
import com.app.aiimglarger.util.ImageSaveHelper;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class BatchUpscaleViewModel_Factory implements Factory<BatchUpscaleViewModel> {
  private final Provider<Context> contextProvider;

  private final Provider<ImageSaveHelper> imageSaveHelperProvider;

  private final Provider<PurchaseManager> purchaseManagerProvider;

  /**
   * This constructor is private, so instances come only from create. The providers are stored
   * unresolved, so nothing is fetched until get runs.
   */
  private BatchUpscaleViewModel_Factory(Provider<Context> contextProvider,
      Provider<ImageSaveHelper> imageSaveHelperProvider,
      Provider<PurchaseManager> purchaseManagerProvider) {
    this.contextProvider = contextProvider;
    this.imageSaveHelperProvider = imageSaveHelperProvider;
    this.purchaseManagerProvider = purchaseManagerProvider;
  }

  @Override
  public BatchUpscaleViewModel get() {
    // Each call asks every provider again, so whether two view models share a dependency depends
    // on how those providers are scoped.
    return newInstance(contextProvider.get(), imageSaveHelperProvider.get(), purchaseManagerProvider.get());
  }

  public static BatchUpscaleViewModel_Factory create(Provider<Context> contextProvider,
      Provider<ImageSaveHelper> imageSaveHelperProvider,
      Provider<PurchaseManager> purchaseManagerProvider) {
    return new BatchUpscaleViewModel_Factory(contextProvider, imageSaveHelperProvider, purchaseManagerProvider);
  }

  public static BatchUpscaleViewModel newInstance(Context context, ImageSaveHelper imageSaveHelper,
      PurchaseManager purchaseManager) {
    return new BatchUpscaleViewModel(context, imageSaveHelper, purchaseManager);
  }
}
