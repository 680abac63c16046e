/*
 * Makes FaceDetectionService instances for Dagger: the provider passed to create is asked for a
 * Context on each get, and newInstance hands that Context straight to the service constructor.
 */
package com.app.aiimglarger.domain.service;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class FaceDetectionService_Factory implements Factory<FaceDetectionService> {
  private final Provider<Context> contextProvider;

  private FaceDetectionService_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public FaceDetectionService get() {
    return newInstance(contextProvider.get());
  }

  public static FaceDetectionService_Factory create(Provider<Context> contextProvider) {
    return new FaceDetectionService_Factory(contextProvider);
  }

  /**
   * Static route for callers that already hold a Context and need no provider.
   */
  public static FaceDetectionService newInstance(Context context) {
    return new FaceDetectionService(context);
  }
}
