/*
 * Adapts a per-pair content-type function to an index-based one by looking up items[index].
 */
package com.app.aiimglarger.presentation.history

import com.app.aiimglarger.data.model.PhotoAIType

class FilterTabRowContentTypeAt(
    private val contentType: (Pair<PhotoAIType, Int>) -> Any?,
    private val items: List<Pair<PhotoAIType, Int>>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
