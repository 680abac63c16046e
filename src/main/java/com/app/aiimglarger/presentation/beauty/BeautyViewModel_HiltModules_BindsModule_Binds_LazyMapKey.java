/*
 * Holds the qualified class name that keys the binds map entry.
 */
package com.app.aiimglarger.presentation.beauty;

public final class BeautyViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName = "com.app.aiimglarger.presentation.beauty.BeautyViewModel";

  static BeautyViewModel keepFieldType;
}
