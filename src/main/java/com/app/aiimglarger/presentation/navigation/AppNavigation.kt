/*
 * Builds the app's navigation graph, mapping each Screen route to one composable and wiring its
 * back, navigate and purchase callbacks to one NavHostController. The picked image is not passed
 * as a route argument. The caller's picker lambdas take a callback, and inside it this graph
 * writes the chosen Uri, Uri list or model type into remembered state and only then navigates.
 * Each destination then reads the value from that shared state when it composes. Back handlers
 * clear the state they read before popping the back stack.
 */
package com.app.aiimglarger.presentation.navigation

import android.net.Uri
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.core.tween
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import com.app.aiimglarger.data.model.AdjustFeature
import com.app.aiimglarger.data.model.ModelType
import com.app.aiimglarger.presentation.MainViewModel
import com.app.aiimglarger.presentation.adjust.ImageAdjustScreen
import com.app.aiimglarger.presentation.batch.BatchUpscaleScreen
import com.app.aiimglarger.presentation.beauty.BeautyScreen
import com.app.aiimglarger.presentation.enlarge.EnlargeScreen
import com.app.aiimglarger.presentation.history.HistoryDetailScreen
import com.app.aiimglarger.presentation.history.HistoryScreen
import com.app.aiimglarger.presentation.history.HistoryViewModel
import com.app.aiimglarger.presentation.main.MainScreen
import com.app.aiimglarger.presentation.purchase.PurchaseScreen
import com.app.aiimglarger.presentation.settings.SettingsScreen
import com.app.aiimglarger.util.ImagePickerHelper

@Composable
fun AppNavigation(
    navController: NavHostController = rememberNavController(),
    startRoute: String = Screen.Main.route,
    mainViewModel: MainViewModel = hiltViewModel(),
    imagePickerHelper: ImagePickerHelper,
    onPickImage: (callback: (Uri) -> Unit) -> Unit,
    onTakePicture: (callback: (Uri) -> Unit) -> Unit,
    onPickMultipleImages: (callback: (List<Uri>) -> Unit) -> Unit
) {
    // These holders are remembered here, not inside any destination, so every destination below
    // shares them. Plain remember is not saved if the activity is recreated.
    val selectedUri = remember { mutableStateOf<Uri?>(null) }
    val selectedUris = remember { mutableStateOf<List<Uri>>(emptyList()) }
    val selectedModelType = remember { mutableStateOf<ModelType?>(null) }
    // The lambda gets the full width, so the offset starts one width away and moves to 0 over 300
    // ms. On a 1080 px wide screen it starts at x = 1080, entering from the right edge. The exit
    // does the reverse and leaves to the right.
    val slideRight: EnterTransition = slideInHorizontally(animationSpec = tween(300)) { it }
    val slideLeft: ExitTransition = slideOutHorizontally(animationSpec = tween(300)) { it }

    NavHost(navController = navController, startDestination = startRoute) {
        composable(Screen.Main.route) {
            MainScreen(
                onNavigate = { route ->
                    when (route) {
                        // These four routes need one image first. Navigation waits for the picker
                        // callback, so if the callback never fires, the user stays on Main.
                        Screen.Enlarge.route, Screen.Beauty.route, Screen.Adjust.route, Screen.Filter.route -> {
                            onPickImage { uri ->
                                selectedUri.value = uri
                                navController.navigate(route)
                            }
                        }
                        // The list is stored before navigating, so BatchUpscaleScreen sees it on
                        // its first composition.
                        Screen.BatchUpscale.route -> {
                            onPickMultipleImages { uris ->
                                selectedUris.value = uris
                                navController.navigate(route)
                            }
                        }
                        else -> navController.navigate(route)
                    }
                },
                onNavigateToEnlarge = { modelType ->
                    onPickImage { uri ->
                        selectedUri.value = uri
                        // Only this path sets the model type. The generic Enlarge path above
                        // leaves selectedModelType at whatever value it already holds.
                        selectedModelType.value = modelType
                        navController.navigate(Screen.Enlarge.route)
                    }
                }
            )
        }
        composable(
            Screen.Enlarge.route,
            enterTransition = { slideRight },
            exitTransition = { slideLeft }
        ) {
            // onBack clears both the Uri and the model type before popping. A later plain entry to
            // Enlarge then gets a null preset model.
            EnlargeScreen(
                onBack = { selectedUri.value = null; selectedModelType.value = null; navController.popBackStack() },
                onNavigate = { route -> navController.navigate(route) },
                onNavigateToPurchase = { navController.navigate(Screen.Purchase.route) },
                selectedUri = selectedUri.value,
                preSelectedModelType = selectedModelType.value
            )
        }
        composable(
            Screen.BatchUpscale.route,
            enterTransition = { slideRight },
            exitTransition = { slideLeft }
        ) {
            // Images picked inside the screen go straight to the screen's callback and never
            // update selectedUris, so only the first selection lives here. onBack resets it to an
            // empty list.
            BatchUpscaleScreen(
                selectedUris = selectedUris.value,
                onBack = { selectedUris.value = emptyList(); navController.popBackStack() },
                onPickImages = { callback ->
                    onPickMultipleImages { uris -> callback(uris) }
                },
                onNavigateToPurchase = { navController.navigate(Screen.Purchase.route) }
            )
        }
        composable(
            Screen.Beauty.route,
            enterTransition = { slideRight },
            exitTransition = { slideLeft }
        ) {
            BeautyScreen(
                selectedUri = selectedUri.value,
                onBack = { selectedUri.value = null; navController.popBackStack() },
                onNavigate = { route -> navController.navigate(route) },
                onNavigateToPurchase = { navController.navigate(Screen.Purchase.route) }
            )
        }
        composable(
            Screen.Adjust.route,
            enterTransition = { slideRight },
            exitTransition = { slideLeft }
        ) {
            // Adjust and Filter reuse one screen. The only difference in what they receive is a
            // null feature here versus AdjustFeature.PRESET for Filter.
            ImageAdjustScreen(
                selectedUri = selectedUri.value,
                adjustFeature = null,
                onBack = { selectedUri.value = null; navController.popBackStack() },
                onNavigateToPurchase = { navController.navigate(Screen.Purchase.route) }
            )
        }
        // No transitions are given, so this route uses the NavHost's default enter and exit
        // animations, like Main, History and Settings.
        composable(Screen.Filter.route) {
            ImageAdjustScreen(
                selectedUri = selectedUri.value,
                adjustFeature = AdjustFeature.PRESET,
                onBack = { selectedUri.value = null; navController.popBackStack() },
                onNavigateToPurchase = { navController.navigate(Screen.Purchase.route) }
            )
        }
        composable(Screen.History.route) {
            // hiltViewModel called inside the destination scopes the HistoryViewModel to this back
            // stack entry. It lives as long as the History entry stays on the stack.
            val viewModel: HistoryViewModel = hiltViewModel()
            HistoryScreen(
                historyViewModel = viewModel,
                onOpen = { route -> navController.navigate(route) }
            )
        }
        composable(
            Screen.HistoryDetail.route,
            enterTransition = { slideRight },
            exitTransition = { slideLeft }
        ) {
            // This destination reads none of the remembered selection state, and its onBack only
            // pops.
            HistoryDetailScreen(onBack = { navController.popBackStack() })
        }
        composable(Screen.Settings.route) {
            SettingsScreen(onBack = { navController.popBackStack() })
        }
        composable(
            Screen.Purchase.route,
            enterTransition = { slideRight },
            exitTransition = { slideLeft }
        ) {
            // Several screens navigate here with their purchase callbacks, and popping returns to
            // whichever one pushed it.
            PurchaseScreen(onBack = { navController.popBackStack() })
        }
    }
}
