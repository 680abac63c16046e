/*
 * Records ImageAdjustViewModel's fully qualified name as the lazy key for the BindsModule map
 * entry.
 */
package com.app.aiimglarger.presentation.adjust;

public final class ImageAdjustViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static ImageAdjustViewModel keepFieldType;

  public static String lazyClassKeyName = "com.app.aiimglarger.presentation.adjust.ImageAdjustViewModel";
}
