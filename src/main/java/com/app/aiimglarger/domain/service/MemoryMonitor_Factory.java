/*
 * Supplies MemoryMonitor objects to Dagger: get resolves the Context provider kept by create and
 * passes that Context to newInstance, which calls the constructor.
 */
package com.app.aiimglarger.domain.service;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class MemoryMonitor_Factory implements Factory<MemoryMonitor> {
  private final Provider<Context> contextProvider;

  private MemoryMonitor_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public MemoryMonitor get() {
    return newInstance(contextProvider.get());
  }

  public static MemoryMonitor_Factory create(Provider<Context> contextProvider) {
    return new MemoryMonitor_Factory(contextProvider);
  }

  /**
   * Skips the provider for callers that already have a Context.
   */
  public static MemoryMonitor newInstance(Context context) {
    return new MemoryMonitor(context);
  }
}
