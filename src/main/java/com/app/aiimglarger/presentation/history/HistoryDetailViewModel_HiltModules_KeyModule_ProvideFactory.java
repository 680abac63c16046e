/*
 * Serves KeyModule's key-set marker to Dagger as a Factory of Boolean, with get delegating to the
 * static provide.
 */
package com.app.aiimglarger.presentation.history;

import dagger.internal.Factory;

public final class HistoryDetailViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static HistoryDetailViewModel_HiltModules_KeyModule_ProvideFactory create() {
    // Returns the same single factory on every call, because the factory keeps no state.
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return HistoryDetailViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * INSTANCE is built on first access to the holder, under the JVM's class-initialisation locking.
   */
  private static final class InstanceHolder {
    static final HistoryDetailViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new HistoryDetailViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
