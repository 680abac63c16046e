/*
 * Holds the fixed composable pieces of the history detail screen: dialog titles, messages and
 * confirm labels, the top bar title, the back icon, and the contents of the copy-link and share
 * buttons. Each piece is a lambda stored once as a property of an object, so every use receives
 * the same instance. Most labels come from string resources, which are resolved each time the
 * lambda is composed.
 */
package com.app.aiimglarger.presentation.history

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ChevronLeft
import androidx.compose.material.icons.outlined.Link
import androidx.compose.material.icons.outlined.Share
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.app.aiimglarger.R

internal object ComposableSingletonsHistoryDetailScreen {
  /**
   * The RowScope receiver lets this lambda fill slots whose content runs in a row, as Material3
   * button content does. It uses the same color literal as the no-credits confirm label.
   */
  val errorDialogConfirmText: @Composable() (RowScope.() -> Unit) = {
    Text(stringResource(R.string.btn_ok), color = Color(0xFF3478F6))
  }

  val errorDialogTitle: @Composable() (() -> Unit) = {
    Text(stringResource(R.string.dialog_title_error))
  }

  val noCreditsDialogConfirmText: @Composable() (RowScope.() -> Unit) = {
    Text(stringResource(R.string.btn_ok), color = Color(0xFF3478F6))
  }

  val noCreditsDialogTitle: @Composable() (() -> Unit) = {
    Text(stringResource(R.string.dialog_title_no_credits))
  }

  val noCreditsDialogText: @Composable() (() -> Unit) = {
    Text(stringResource(R.string.dialog_msg_no_credits))
  }

  /**
   * The title is a fixed literal rather than a string resource, so it shows the same text in every
   * locale.
   */
  val topBarTitle: @Composable() (() -> Unit) = {
    Text(
      "Details",
      color = Color.White,
      fontSize = 17.sp,
      fontWeight = FontWeight.SemiBold
    )
  }

  /**
   * The content description comes from a resource, so accessibility services announce a label for
   * this 28dp icon.
   */
  val backIcon: @Composable() (() -> Unit) = {
    Icon(
      Icons.Default.ChevronLeft,
      contentDescription = stringResource(R.string.btn_back),
      modifier = Modifier.size(28.dp),
      tint = Color.White
    )
  }

  /**
   * The icon has no content description, so the text label is the only text announced for this
   * button. A 6dp spacer separates the 16dp icon from the 14sp label.
   */
  val copyLinkButtonContent: @Composable() (RowScope.() -> Unit) = {
    Icon(Icons.Outlined.Link, contentDescription = null, modifier = Modifier.size(16.dp))
    Spacer(Modifier.width(6.dp))
    Text(stringResource(R.string.btn_copy_link), fontSize = 14.sp)
  }

  /**
   * This uses the same icon size, spacing and font size as the copy-link content, so changes to
   * one should be made to both to keep the buttons matched.
   */
  val shareButtonContent: @Composable() (RowScope.() -> Unit) = {
    Icon(Icons.Outlined.Share, contentDescription = null, modifier = Modifier.size(16.dp))
    Spacer(Modifier.width(6.dp))
    Text(stringResource(R.string.btn_share), fontSize = 14.sp)
  }
}
