/*
 * Supplies the fixed pieces of the history screen's delete-record confirmation dialog: its title,
 * its message, and its confirm and cancel labels. Each piece is a composable lambda stored once in
 * an object, and its text is resolved from string resources when it is composed.
 */
package com.app.aiimglarger.presentation.history

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource

import com.app.aiimglarger.R

internal object ComposableSingletonsHistoryScreen {
  /**
   * The confirm and dismiss labels take a RowScope receiver so they fit button slots. The confirm
   * label uses a different color literal from the cancel label.
   */
  val deleteDialogConfirmText: @Composable() (RowScope.() -> Unit) = {
    Text(stringResource(R.string.btn_delete), color = Color(0xFFFF453A))
  }

  val deleteDialogDismissText: @Composable() (RowScope.() -> Unit) = {
    Text(stringResource(R.string.btn_cancel), color = Color(0xFF3478F6))
  }

  val deleteDialogTitle: @Composable() (() -> Unit) = {
    Text(stringResource(R.string.dialog_title_delete_record))
  }

  val deleteDialogText: @Composable() (() -> Unit) = {
    Text(stringResource(R.string.dialog_msg_delete_record))
  }
}
