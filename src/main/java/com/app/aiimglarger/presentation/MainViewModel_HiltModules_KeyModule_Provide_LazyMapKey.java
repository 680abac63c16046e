/*
 * Names MainViewModel as the lazy class key for the KeyModule key-set entry.
 */
package com.app.aiimglarger.presentation;

public final class MainViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static MainViewModel keepFieldType;

  public static String lazyClassKeyName = "com.app.aiimglarger.presentation.MainViewModel";
}
