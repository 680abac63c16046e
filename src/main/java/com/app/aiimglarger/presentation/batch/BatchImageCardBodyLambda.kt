package com.app.aiimglarger.presentation.batch

import androidx.compose.runtime.Composer

import com.app.aiimglarger.data.model.BatchImageItem

/**
 * Composable content holder; each invoke forwards the captured item state plus the composer and
 * changed flags to batchImageCardBody.
 */
class BatchImageCardBodyLambda(
  private val item: BatchImageItem,
  private val isProcessing: Boolean,
  private val progress: Float,
  private val stage: String,
  private val onDelete: () -> Unit,
  private val isCurrent: Boolean,
  private val onScaleChange: (Int) -> Unit,
) : (Composer, Int) -> Unit {
  override fun invoke(composer: Composer, changed: Int) {
    batchImageCardBody(
        item,
        isProcessing,
        progress,
        stage,
        onDelete,
        isCurrent,
        onScaleChange,
        composer,
        changed
    )
  }
}
