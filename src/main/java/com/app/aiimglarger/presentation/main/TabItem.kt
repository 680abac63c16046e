/*
 * Defines three tabs, each pairing a string resource for its title with a Material icon;
 * declaration order gives HOME, HISTORY and SETTINGS the ordinals 0, 1 and 2.
 */
package com.app.aiimglarger.presentation.main

import androidx.annotation.StringRes
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.History
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Settings
import androidx.compose.ui.graphics.vector.ImageVector

import com.app.aiimglarger.R

enum class TabItem(
    @StringRes val titleRes: Int,
    val icon: ImageVector
) {
    HOME(R.string.tab_home, Icons.Default.Home),
    HISTORY(R.string.tab_history, Icons.Default.History),
    SETTINGS(R.string.tab_settings, Icons.Default.Settings)
}
