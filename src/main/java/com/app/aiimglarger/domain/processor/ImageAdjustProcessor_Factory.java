/*
 * Supplies ImageAdjustProcessor objects to Dagger by keeping the Context provider given to create
 * and, on every get, passing its current value through newInstance to the constructor.
 */
package com.app.aiimglarger.domain.processor;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class ImageAdjustProcessor_Factory implements Factory<ImageAdjustProcessor> {
  private final Provider<Context> contextProvider;

  private ImageAdjustProcessor_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public ImageAdjustProcessor get() {
    // No caching here: every get yields a separate processor.
    return newInstance(contextProvider.get());
  }

  public static ImageAdjustProcessor_Factory create(Provider<Context> contextProvider) {
    return new ImageAdjustProcessor_Factory(contextProvider);
  }

  public static ImageAdjustProcessor newInstance(Context context) {
    return new ImageAdjustProcessor(context);
  }
}
