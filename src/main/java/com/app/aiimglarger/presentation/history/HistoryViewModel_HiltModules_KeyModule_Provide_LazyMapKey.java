/*
 * Holds HistoryViewModel's fully qualified name as the string form of the KeyModule entry's lazy
 * class key.
 */
package com.app.aiimglarger.presentation.history;

public final class HistoryViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "com.app.aiimglarger.presentation.history.HistoryViewModel";

  static HistoryViewModel keepFieldType;
}
