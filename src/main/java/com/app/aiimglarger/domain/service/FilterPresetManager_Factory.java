/*
 * Produces FilterPresetManager objects for Dagger; create wraps a Context provider, and get
 * resolves it once per call before newInstance runs the constructor.
 */
package com.app.aiimglarger.domain.service;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class FilterPresetManager_Factory implements Factory<FilterPresetManager> {
  private final Provider<Context> contextProvider;

  private FilterPresetManager_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public FilterPresetManager get() {
    // A fresh manager per call; sharing one is left to the caller.
    return newInstance(contextProvider.get());
  }

  public static FilterPresetManager_Factory create(Provider<Context> contextProvider) {
    return new FilterPresetManager_Factory(contextProvider);
  }

  public static FilterPresetManager newInstance(Context context) {
    return new FilterPresetManager(context);
  }
}
