package com.app.aiimglarger.presentation.batch

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import com.app.aiimglarger.data.model.BatchImageItem

/**
 * Bundles its captured values into one object so the no-argument call can forward them all, in
 * order, to batchSaveAll and return its result.
 */
class SaveAllLambda(
  private val showToast: (String) -> Unit,
  private val processingText: String,
  private val nothingToSaveText: String,
  private val isSaving: Boolean,
  private val savedAllFormat: String,
  private val showResult: (String) -> Unit,
  private val isProcessing: State<Boolean>,
  private val items: State<List<BatchImageItem>>,
  private val savedCount: MutableState<Int>,
  private val progress: State<Float>,
  private val viewModel: BatchUpscaleViewModel,
) : () -> Any? {
  /**
   * Returns whatever batchSaveAll returns, typed Any? to fit the () -> Any? contract. isSaving is
   * copied as a plain Boolean when this object is built. The State arguments are passed as
   * holders, so batchSaveAll can read their current values.
   */
  override fun invoke(): Any? = batchSaveAll(
      showToast,
      processingText,
      nothingToSaveText,
      isSaving,
      savedAllFormat,
      showResult,
      isProcessing,
      items,
      savedCount,
      progress,
      viewModel
  )
}
