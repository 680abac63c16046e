package com.app.aiimglarger.presentation.history

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.app.aiimglarger.data.model.HistoryRecord

/**
 * Lazy list item that draws one history record card.
 */
class HistoryRecordItem(
    private val items: List<HistoryRecord>,
    private val onNavigate: (String) -> Unit,
    private val historyViewModel: HistoryViewModel,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val item = items[index]
        // Remembered per callback and record so the card keeps stable handlers across
        // recompositions; a new record gets new ones.
        val onOpen = remember(onNavigate, item) { HistoryRecordNavigateAction(onNavigate, item) }
        val onDeleteRequest = remember(historyViewModel, item) { HistoryRecordDeleteAction(historyViewModel, item) }
        HistoryRowCard(
            record = item,
            onClick = onOpen,
            onDelete = onDeleteRequest
        )
    }
}
