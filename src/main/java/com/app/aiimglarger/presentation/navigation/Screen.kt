package com.app.aiimglarger.presentation.navigation

/**
 * The app's navigation routes.
 */
sealed class Screen(val route: String) {
    /**
     * Each route string must be unique across these objects, since destinations are matched by
     * route.
     */
    object Main : Screen("main")
    object Enlarge : Screen("enlarge")
    object BatchUpscale : Screen("batch_upscale")
    object Beauty : Screen("beauty")
    object Adjust : Screen("adjust")
    object Filter : Screen("filter")
    object History : Screen("history")
    /** `recordId` is read by HistoryDetailViewModel from its SavedStateHandle. */
    object HistoryDetail : Screen("history_detail/{recordId}")
    object Settings : Screen("settings")
    object Purchase : Screen("purchase")
}
