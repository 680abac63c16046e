/*
 * Adapts a per-record key function to an index-based one by passing items[index] through.
 */
package com.app.aiimglarger.presentation.history

import com.app.aiimglarger.data.model.HistoryRecord

class HistoryRecordKeyAt(
    private val key: (HistoryRecord) -> Any,
    private val items: List<HistoryRecord>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
