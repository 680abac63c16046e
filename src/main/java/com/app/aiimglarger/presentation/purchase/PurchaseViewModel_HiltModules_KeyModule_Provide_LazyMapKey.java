/*
 * Holds PurchaseViewModel's fully qualified name as the string form of the KeyModule entry's lazy
 * class key.
 */
package com.app.aiimglarger.presentation.purchase;

public final class PurchaseViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "com.app.aiimglarger.presentation.purchase.PurchaseViewModel";

  static PurchaseViewModel keepFieldType;
}
