package com.app.aiimglarger.presentation.batch

import androidx.compose.runtime.Composer

import com.app.aiimglarger.data.model.BatchImageItem

/**
 * Composable content holder; each invoke forwards the captured item state plus the composer and
 * changed flags to batchUpscaleLambda55.
 */
class BatchUpscaleScreenLambda55(
  private val item: BatchImageItem,
  private val flag: Boolean,
  private val progress: Float,
  private val stage: String,
  private val action: () -> Unit,
  private val secondFlag: Boolean,
  private val callback: (Int) -> Unit,
) : (Composer, Int) -> Unit {
  override fun invoke(composer: Composer, changed: Int) {
    batchUpscaleLambda55(
        item,
        flag,
        progress,
        stage,
        action,
        secondFlag,
        callback,
        composer,
        changed
    )
  }
}
