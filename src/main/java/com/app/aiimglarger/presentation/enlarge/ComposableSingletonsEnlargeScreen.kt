/*
 * Holds reusable composable lambdas that draw the enlarge screen's dialog titles, messages and
 * button labels, along with its top-bar title and icons. Each field is built once, when the object
 * is first used. Every caller then gets the same lambda instance across recompositions, and only
 * the resource and theme lookups inside it run again at each composition. Button labels take a
 * RowScope receiver so they fit button content slots. Titles, messages and icons are plain
 * no-argument composables. All text comes from string resources through stringResource, so it
 * follows the current locale and configuration.
 */
package com.app.aiimglarger.presentation.enlarge

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.CompareArrows
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import com.app.aiimglarger.R

// Shared composable lambdas for the enlarge screen's dialogs and top bar.
internal object ComposableSingletonsEnlargeScreen {
    /**
     * The text uses the theme's error colour, which is read at composition, so it follows
     * whichever colour scheme is active rather than a fixed value.
     */
    internal val stopAndExitButton: @Composable RowScope.() -> Unit = @Composable {
        Text(text = stringResource(R.string.btn_stop_and_exit), color = MaterialTheme.colorScheme.error)
    }

    internal val continueProcessingButton: @Composable RowScope.() -> Unit = @Composable {
        Text(text = stringResource(R.string.btn_continue_processing))
    }

    @Suppress("MaxLineLength")
    internal val cancelProcessingTitle: @Composable () -> Unit = @Composable {
        Text(text = stringResource(R.string.dialog_title_cancel_processing))
    }

    @Suppress("MaxLineLength")
    internal val cancelOfflineMessage: @Composable () -> Unit = @Composable {
        Text(text = stringResource(R.string.dialog_msg_cancel_offline))
    }

    internal val goToHistoryButton: @Composable RowScope.() -> Unit = @Composable {
        Text(text = stringResource(R.string.btn_go_to_history))
    }

    internal val stayHereButton: @Composable RowScope.() -> Unit = @Composable {
        Text(text = stringResource(R.string.btn_stay_here))
    }

    internal val leavePageTitle: @Composable () -> Unit = @Composable {
        Text(text = stringResource(R.string.dialog_title_leave_page))
    }

    @Suppress("MaxLineLength")
    internal val leaveOnlineMessage: @Composable () -> Unit = @Composable {
        Text(text = stringResource(R.string.dialog_msg_leave_online))
    }

    /**
     * This label gets the same error-colour treatment as stopAndExitButton, unlike
     * discardCancelButton, which keeps the default text colour.
     */
    internal val discardButton: @Composable RowScope.() -> Unit = @Composable {
        Text(text = stringResource(R.string.btn_discard), color = MaterialTheme.colorScheme.error)
    }

    /**
     * discardCancelButton, changeCancelButton and proCancelButton all render btn_cancel, but as
     * separate fields, so restyling one label leaves the other two unchanged.
     */
    internal val discardCancelButton: @Composable RowScope.() -> Unit = @Composable {
        Text(text = stringResource(R.string.btn_cancel))
    }

    @Suppress("MaxLineLength")
    internal val discardResultsTitle: @Composable () -> Unit = @Composable {
        Text(text = stringResource(R.string.dialog_title_discard_results))
    }

    @Suppress("MaxLineLength")
    internal val discardResultsMessage: @Composable () -> Unit = @Composable {
        Text(text = stringResource(R.string.dialog_msg_discard_results))
    }

    internal val changeButton: @Composable RowScope.() -> Unit = @Composable {
        Text(text = stringResource(R.string.btn_change))
    }

    internal val changeCancelButton: @Composable RowScope.() -> Unit = @Composable {
        Text(text = stringResource(R.string.btn_cancel))
    }

    internal val changeOptionsTitle: @Composable () -> Unit = @Composable {
        Text(text = stringResource(R.string.dialog_title_change_options))
    }

    @Suppress("MaxLineLength")
    internal val changeOptionsMessage: @Composable () -> Unit = @Composable {
        Text(text = stringResource(R.string.dialog_msg_change_options))
    }

    internal val upgradeToProButton: @Composable RowScope.() -> Unit = @Composable {
        Text(text = stringResource(R.string.btn_upgrade_to_pro))
    }

    internal val proCancelButton: @Composable RowScope.() -> Unit = @Composable {
        Text(text = stringResource(R.string.btn_cancel))
    }

    /**
     * This title reads the label_pro_features string rather than a dialog_title_ resource, so
     * editing that label's text also changes this dialog title.
     */
    internal val proFeaturesTitle: @Composable () -> Unit = @Composable {
        Text(text = stringResource(R.string.label_pro_features))
    }

    @Suppress("MaxLineLength")
    internal val scale8xProRequiredMessage: @Composable () -> Unit = @Composable {
        Text(text = stringResource(R.string.dialog_msg_scale_8x_pro_required))
    }

    /**
     * The colour is fixed to white instead of coming from the theme, so it only reads well on a
     * dark bar. The style copies titleLarge and overrides just the weight, which keeps its size
     * and line height.
     */
    internal val topBarTitle: @Composable () -> Unit = @Composable {
        Text(
            text = stringResource(R.string.filter_enlarger),
            color = Color.White,
            style =
                MaterialTheme.typography.titleLarge.copy(
                    fontWeight = FontWeight.SemiBold,
                ),
        )
    }

    /**
     * Both top-bar icons use the same fixed white tint as the title. Their content descriptions
     * come from string resources, so accessibility services announce localized text.
     */
    internal val backIcon: @Composable () -> Unit = @Composable {
        Icon(
            imageVector = Icons.Default.ArrowBack,
            contentDescription = stringResource(R.string.btn_back),
            tint = Color.White,
        )
    }

    internal val compareIcon: @Composable () -> Unit = @Composable {
        Icon(
            imageVector = Icons.Default.CompareArrows,
            contentDescription = stringResource(R.string.cd_compare),
            tint = Color.White,
        )
    }

    internal val okButton: @Composable RowScope.() -> Unit = @Composable {
        Text(text = stringResource(R.string.btn_ok))
    }

    @Suppress("MaxLineLength")
    internal val resolutionLimitTitle: @Composable () -> Unit = @Composable {
        // Like proFeaturesTitle, both resolution-limit strings come from label_ resources rather
        // than dialog_ ones, so those shared labels drive this dialog's wording.
        Text(text = stringResource(R.string.label_online_resolution_limit_title))
    }

    @Suppress("MaxLineLength")
    internal val resolutionLimitMessage: @Composable () -> Unit = @Composable {
        Text(text = stringResource(R.string.label_online_resolution_limit_msg))
    }
}
