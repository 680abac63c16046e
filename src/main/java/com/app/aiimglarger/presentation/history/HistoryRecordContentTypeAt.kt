/*
 * Adapts a per-record content-type function to an index-based one by looking up items[index].
 */
package com.app.aiimglarger.presentation.history

import com.app.aiimglarger.data.model.HistoryRecord

class HistoryRecordContentTypeAt(
    private val contentType: (HistoryRecord) -> Any?,
    private val items: List<HistoryRecord>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
