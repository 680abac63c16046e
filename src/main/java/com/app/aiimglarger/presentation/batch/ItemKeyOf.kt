package com.app.aiimglarger.presentation.batch

// Resolves a list index to the key of the item at that index.
class ItemKeyOf(
  private val key: (Any?) -> Any?,
  private val items: List<Any?>,
) : (Int) -> Any? {
  /**
   * Throws IndexOutOfBoundsException if index is outside items.
   */
  override fun invoke(index: Int): Any? {
    return this.key.invoke(this.items.get(index))
  }
}
