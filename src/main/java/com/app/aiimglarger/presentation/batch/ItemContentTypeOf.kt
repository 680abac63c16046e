package com.app.aiimglarger.presentation.batch

// Resolves a list index to the content type of the item at that index.
class ItemContentTypeOf(
  private val contentType: (Any?) -> Any?,
  private val items: List<Any?>,
) : (Int) -> Any? {
  /**
   * The index must be valid for items, which must match the list the lazy layout was given.
   */
  override fun invoke(index: Int): Any? {
    return this.contentType.invoke(this.items.get(index))
  }
}
