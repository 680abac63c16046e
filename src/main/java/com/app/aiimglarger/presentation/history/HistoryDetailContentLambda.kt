/*
 * Wraps the history detail content as a three-argument function that takes padding, a Composer and
 * change flags. It stores the screen's State holders, view model and context, and on each call
 * forwards them together with the padding to historyDetailContent.
 */
package com.app.aiimglarger.presentation.history

import android.content.Context

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composer
import androidx.compose.runtime.State

// Scaffold content of the history detail screen with its captured states.
public class HistoryDetailContentLambda(
  val record: State<*>,
  val status: State<*>,
  val polling: State<*>,
  val viewModel: HistoryDetailViewModel,
  val context: Context,
  val progress: State<*>,
  val resultUrl: State<*>,
  val compare: State<*>,
  val loadingCompare: State<*>
) : Function3<PaddingValues, Composer, Int, Unit> {
  /**
   * The padding, composer and changed flags go after the stored fields in the call, and the
   * changed flags are passed through untouched. The fields are passed as State holders rather than
   * their current values.
   */
  public override fun invoke(paddingValues: PaddingValues, composer: Composer, changed: Int): Unit =
      historyDetailContent(record, status, polling, viewModel, context, progress, resultUrl,
          compare, loadingCompare, paddingValues, composer, changed)
}
