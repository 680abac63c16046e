/*
 * Groups the name resource id, action string and icon of one item.
 */
package com.app.aiimglarger.presentation.components

import androidx.compose.ui.graphics.vector.ImageVector

internal data class RotateItem(
    val nameRes: Int,
    val action: String,
    val icon: ImageVector
)
