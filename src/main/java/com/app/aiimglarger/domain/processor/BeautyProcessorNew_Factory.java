/*
 * Builds BeautyProcessorNew objects for Dagger: create stores a Provider<Context>, and each get
 * asks it for a Context that newInstance passes to the constructor.
 */
package com.app.aiimglarger.domain.processor;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class BeautyProcessorNew_Factory implements Factory<BeautyProcessorNew> {
  private final Provider<Context> contextProvider;

  private BeautyProcessorNew_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public BeautyProcessorNew get() {
    // Each call builds a new instance and fetches the Context again.
    return newInstance(contextProvider.get());
  }

  public static BeautyProcessorNew_Factory create(Provider<Context> contextProvider) {
    return new BeautyProcessorNew_Factory(contextProvider);
  }

  public static BeautyProcessorNew newInstance(Context context) {
    return new BeautyProcessorNew(context);
  }
}
