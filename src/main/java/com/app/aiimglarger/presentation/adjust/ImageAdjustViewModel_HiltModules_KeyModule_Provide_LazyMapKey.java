/*
 * Records ImageAdjustViewModel's fully qualified name as the lazy key for the KeyModule key-set
 * entry.
 */
package com.app.aiimglarger.presentation.adjust;

public final class ImageAdjustViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static ImageAdjustViewModel keepFieldType;

  public static String lazyClassKeyName = "com.app.aiimglarger.presentation.adjust.ImageAdjustViewModel";
}
