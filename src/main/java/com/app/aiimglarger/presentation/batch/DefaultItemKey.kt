package com.app.aiimglarger.presentation.batch

// Maps every item to null.
object DefaultItemKey : (Any?) -> Nothing? {
  /**
   * Null means no explicit key, so items are keyed by position.
   */
  override fun invoke(item: Any?): Nothing? {
    return null
  }
}
