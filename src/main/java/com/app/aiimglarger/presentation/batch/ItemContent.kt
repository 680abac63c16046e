/*
 * Renders one row of a lazy list of batch images as a BatchImageCard, reading the shared
 * processing flag, image list, current index, progress and stage states during composition. The
 * item's position in the full image list decides whether the card shows live progress and stage or
 * its stored progress. The card's callbacks send scale changes, deletions and saves to the view
 * model. Deletion is refused with a toast while processing, and each save result is reported
 * through the toast function.
 */
package com.app.aiimglarger.presentation.batch

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.ComposableLambda
import androidx.compose.runtime.State

import com.app.aiimglarger.data.model.BatchImageItem

class ItemContent(
  private val items: List<Any?>,
  private val viewModel: BatchUpscaleViewModel,
  private val isProcessingDelegate: State<Boolean>,
  private val toastProcessingImages: String,
  private val toastSavedToAlbum: String,
  private val toastFailedToSave: String,
  private val imageItemsDelegate: State<List<BatchImageItem>>,
  private val currentIndexDelegate: State<Int>,
  private val currentProgressDelegate: State<Float>,
  private val currentStageDelegate: State<String>,
  private val showShortToast: (String) -> Unit,
) : @Composable (LazyItemScope, Int) -> Unit {
  // The Compose compiler gives a class with a composable function supertype no Function4 bridge;
  // this one calls the composable invoke below with the caller's composer.
  private val composable: @Composable (LazyItemScope, Int) -> Unit = { scope, index -> invoke(scope, index) }

  /**
   * The casts are unchecked, so a composer that is not a Composer, or a changed flag that is not
   * an Int, fails with ClassCastException.
   */
  @Suppress("unused")
  fun invoke(scope: Any?, index: Any?, composer: Any?, changed: Any?): Any? {
    (composable as ComposableLambda).invoke(scope, index, composer as Composer, changed as Int)
    return Unit
  }

  @Composable
  override fun invoke(
    scope: LazyItemScope,
    index: Int,
  ) {
    // The row index addresses items, but the current-index checks use the position in the
    // image-list state, found by equals. If the item is missing there, indexOf is -1 and matches
    // only a current index of -1.
    val item = this.items.get(index) as BatchImageItem
    val indexOf = this.imageItemsDelegate.value.indexOf(item)
    val isProcessing = this.isProcessingDelegate.value
    val currentIndex = this.currentIndexDelegate.value
    // Only the item currently being processed shows the live progress and stage
    val progress = if (indexOf == this.currentIndexDelegate.value) this.currentProgressDelegate.value else item.progress
    val stage = if (indexOf == this.currentIndexDelegate.value) this.currentStageDelegate.value else ""
    BatchImageCard(
        item,
        isProcessing,
        currentIndex,
        indexOf,
        progress,
        stage,
        { scale: Int ->
          viewModel.updateScale(item.id, scale)
        },
        {
          // Reads the state when delete is tapped, not the value seen at composition.
          if (!isProcessingDelegate.value) {
            viewModel.deleteImage(item.id)
          } else {
            showShortToast(toastProcessingImages)
          }
        },
        {
          viewModel.saveImage(item.id) { success: Boolean ->
            showShortToast(if (success) toastSavedToAlbum else toastFailedToSave)
          }
        }
    )
  }
}
