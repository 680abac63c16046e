/*
 * Holds the qualified class name that keys the binds map entry.
 */
package com.app.aiimglarger.presentation.enlarge;

public final class EnlargeViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName = "com.app.aiimglarger.presentation.enlarge.EnlargeViewModel";

  static EnlargeViewModel keepFieldType;
}
