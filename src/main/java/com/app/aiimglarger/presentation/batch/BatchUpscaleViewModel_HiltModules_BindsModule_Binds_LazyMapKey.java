/*
 * Holds the qualified class name that keys the binds map entry.
 */
package com.app.aiimglarger.presentation.batch;

public final class BatchUpscaleViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName = "com.app.aiimglarger.presentation.batch.BatchUpscaleViewModel";

  static BatchUpscaleViewModel keepFieldType;
}
