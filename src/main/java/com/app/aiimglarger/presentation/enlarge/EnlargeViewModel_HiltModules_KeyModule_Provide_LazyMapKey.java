/*
 * Holds the qualified class name that keys the key-set entry.
 */
package com.app.aiimglarger.presentation.enlarge;

public final class EnlargeViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "com.app.aiimglarger.presentation.enlarge.EnlargeViewModel";

  static EnlargeViewModel keepFieldType;
}
