/*
 * Supplies KeyModule's marker boolean as a Factory by delegating to KeyModule.provide.
 */
package com.app.aiimglarger.presentation.beauty;

import dagger.internal.Factory;

public final class BeautyViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static BeautyViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return BeautyViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The holder's field is initialized on first use of create, so the single shared instance is
   * built lazily and safely by class loading.
   */
  private static final class InstanceHolder {
    static final BeautyViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new BeautyViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
