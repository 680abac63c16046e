/*
 * When invoked, calls onNavigate with history_detail/ followed by the record's id, so an id of 42
 * gives history_detail/42.
 */
package com.app.aiimglarger.presentation.history

import com.app.aiimglarger.data.model.HistoryRecord

internal class HistoryRecordNavigateAction(
    private val onNavigate: (String) -> Unit,
    private val record: HistoryRecord,
) : () -> Unit {
    override fun invoke() = onNavigate("history_detail/${record.id}")
}
