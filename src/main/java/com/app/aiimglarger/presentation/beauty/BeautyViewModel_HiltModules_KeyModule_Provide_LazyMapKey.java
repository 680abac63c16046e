/*
 * Holds the qualified class name that keys the key-set entry.
 */
package com.app.aiimglarger.presentation.beauty;

public final class BeautyViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "com.app.aiimglarger.presentation.beauty.BeautyViewModel";

  static BeautyViewModel keepFieldType;
}
