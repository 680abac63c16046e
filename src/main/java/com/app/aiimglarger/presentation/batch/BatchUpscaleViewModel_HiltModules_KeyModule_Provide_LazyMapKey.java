/*
 * Holds the qualified class name that keys the key-set entry.
 */
package com.app.aiimglarger.presentation.batch;

public final class BatchUpscaleViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "com.app.aiimglarger.presentation.batch.BatchUpscaleViewModel";

  static BatchUpscaleViewModel keepFieldType;
}
