/*
 * A no-argument action that, when invoked, asks the history view model to delete the stored
 * record.
 */
package com.app.aiimglarger.presentation.history

import com.app.aiimglarger.data.model.HistoryRecord

internal class HistoryRecordDeleteAction(
    private val historyViewModel: HistoryViewModel,
    private val record: HistoryRecord,
) : () -> Unit {
    override fun invoke() = historyViewModel.deleteRecord(record)
}
