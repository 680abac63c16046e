/*
 * Bundles one feature entry's title and description string resource ids, its icon, a route string
 * and a gradient brush.
 */
package com.app.aiimglarger.presentation.home

import androidx.annotation.StringRes
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.vector.ImageVector

data class Feature(
    @StringRes val titleRes: Int,
    @StringRes val descriptionRes: Int,
    val icon: ImageVector,
    val route: String,
    val gradient: Brush
)
