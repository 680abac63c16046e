package com.app.aiimglarger.presentation.batch

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import com.app.aiimglarger.data.model.BatchImageItem

/**
 * Bundles its captured values into one object so the no-argument call can forward them all, in
 * order, to batchUpscaleLambda38 and return its result.
 */
class BatchUpscaleScreenLambda38(
  private val callback: (String) -> Unit,
  private val firstText: String,
  private val secondText: String,
  private val flag: Boolean,
  private val thirdText: String,
  private val secondCallback: (String) -> Unit,
  private val booleanState: State<Boolean>,
  private val itemsState: State<List<BatchImageItem>>,
  private val intState: MutableState<Int>,
  private val floatState: State<Float>,
  private val viewModel: BatchUpscaleViewModel,
) : () -> Any? {
  override fun invoke(): Any? = batchUpscaleLambda38(
      callback,
      firstText,
      secondText,
      flag,
      thirdText,
      secondCallback,
      booleanState,
      itemsState,
      intState,
      floatState,
      viewModel
  )
}
