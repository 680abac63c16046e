/*
 * Adapts a per-pair key function to an index-based one by passing items[index] through.
 */
package com.app.aiimglarger.presentation.history

import com.app.aiimglarger.data.model.PhotoAIType

class FilterTabRowKeyAt(
    private val key: (Pair<PhotoAIType, Int>) -> Any,
    private val items: List<Pair<PhotoAIType, Int>>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
