/*
 * Renders the history record at a given index of a lazy list as a HistoryRowCard. Opening the card
 * calls onNavigate with a route built from the record's id. Deleting it calls the view model's
 * deleteRecord with that record.
 */
package com.app.aiimglarger.presentation.history

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.ComposableLambda
import androidx.compose.runtime.remember
import com.app.aiimglarger.data.model.HistoryRecord

class HistoryRecordItem(
    private val items: List<HistoryRecord>,
    private val onNavigate: (String) -> Unit,
    private val historyViewModel: HistoryViewModel,
) : @Composable (LazyItemScope, Int) -> Unit {
  // The Compose compiler gives a class with a composable function supertype no Function4 bridge;
  // this one calls the composable invoke below with the caller's composer.
  private val composable: @Composable (LazyItemScope, Int) -> Unit = { scope, index -> invoke(scope, index) }

  @Suppress("unused")
  fun invoke(scope: Any?, index: Any?, composer: Any?, changed: Any?): Any? {
    (composable as ComposableLambda).invoke(scope, index, composer as Composer, changed as Int)
    return Unit
  }

    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // Throws if index is outside items, so the lazy list's item count must match this list.
        val item = items[index]
        // Keyed on the callback and the record, each action keeps one instance across
        // recompositions until a key changes.
        val onOpen = remember(onNavigate, item) { HistoryRecordNavigateAction(onNavigate, item) }
        val onDeleteRequest = remember(historyViewModel, item) { HistoryRecordDeleteAction(historyViewModel, item) }
        HistoryRowCard(
            record = item,
            onClick = onOpen,
            onDelete = onDeleteRequest
        )
    }
}
