/*
 * Exposes KeyModule.provide as a Dagger Factory<Boolean>, shared through one lazily created
 * instance.
 */
package com.app.aiimglarger.presentation.adjust;

import dagger.internal.Factory;

public final class ImageAdjustViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    // Boxes the primitive result of provide into a Boolean.
    return provide();
  }

  public static ImageAdjustViewModel_HiltModules_KeyModule_ProvideFactory create() {
    // The holder class is loaded on the first create call, so the single instance is built then,
    // only once, with no explicit locking.
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return ImageAdjustViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    static final ImageAdjustViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new ImageAdjustViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
