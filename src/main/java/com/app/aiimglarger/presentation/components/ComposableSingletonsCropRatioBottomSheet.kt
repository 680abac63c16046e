/*
 * Supplies fixed composable slot contents: a close icon plus discard, keep-editing, title and
 * message texts. Each is a val created once with the object, so callers get the same lambda
 * instance on every recomposition, while the strings resolve from resources whenever the lambda
 * composes.
 */
package com.app.aiimglarger.presentation.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.app.aiimglarger.R

object ComposableSingletonsCropRatioBottomSheet {
  /**
   * The cancel string serves as the icon's content description, and the white tint is fixed rather
   * than taken from the theme.
   */
  internal val cancelIconLambda: @Composable () -> Unit = {
    Icon(
      imageVector = Icons.Default.Close,
      contentDescription = stringResource(id = R.string.btn_cancel),
      modifier = Modifier.size(size = 20.dp),
      tint = Color.White,
    )
  }

  /**
   * The RowScope receiver fits a button content slot, and the fixed opaque red (alpha FF) ignores
   * the theme.
   */
  internal val discardButtonLambda: @Composable RowScope.() -> Unit = {
    Text(
      text = stringResource(id = R.string.btn_discard),
      color = Color(color = 0xFFFF3B30),
    )
  }

  /**
   * Unlike the discard text, this keeps the default text color.
   */
  internal val keepEditingLambda: @Composable RowScope.() -> Unit = {
    Text(text = stringResource(id = R.string.btn_keep_editing))
  }

  internal val discardTitleLambda: @Composable () -> Unit = {
    Text(text = stringResource(id = R.string.crop_discard_title))
  }

  internal val discardMessageLambda: @Composable () -> Unit = {
    Text(text = stringResource(id = R.string.crop_discard_message))
  }
}
