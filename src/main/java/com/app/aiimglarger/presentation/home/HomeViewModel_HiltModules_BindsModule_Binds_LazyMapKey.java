/*
 * Holds HomeViewModel's fully qualified name as the string form of the BindsModule entry's lazy
 * class key.
 */
package com.app.aiimglarger.presentation.home;

public final class HomeViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName = "com.app.aiimglarger.presentation.home.HomeViewModel";

  static HomeViewModel keepFieldType;
}
