/*
 * Names MainViewModel as the lazy class key for the BindsModule map entry.
 */
package com.app.aiimglarger.presentation;

public final class MainViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static MainViewModel keepFieldType;

  public static String lazyClassKeyName = "com.app.aiimglarger.presentation.MainViewModel";
}
