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
@Suppress("ktlint:standard:function-naming")
internal object `ComposableSingletons$EnlargeScreenKt` {
    /**
     * Each lambda is built once when the object is first loaded and reused on every recomposition,
     * so the slot passed to a dialog or top bar keeps the same instance.
     */
    private var stopAndExitButton: @Composable RowScope.() -> Unit = @Composable {
        // The stop button uses the theme's error color so the action that ends processing stands
        // apart from the option to continue.
        Text(text = stringResource(R.string.btn_stop_and_exit), color = MaterialTheme.colorScheme.error)
    }

    /**
     * Slot lambdas typed RowScope.() -> Unit fit dialog button and action slots; plain () -> Unit
     * ones fit title, text and icon slots.
     */
    private var continueProcessingButton: @Composable RowScope.() -> Unit = @Composable {
        Text(text = stringResource(R.string.btn_continue_processing))
    }

    @Suppress("MaxLineLength")
    private var cancelProcessingTitle: @Composable () -> Unit = @Composable {
        Text(text = stringResource(R.string.dialog_title_cancel_processing))
    }

    @Suppress("MaxLineLength")
    private var cancelOfflineMessage: @Composable () -> Unit = @Composable {
        Text(text = stringResource(R.string.dialog_msg_cancel_offline))
    }

    private var goToHistoryButton: @Composable RowScope.() -> Unit = @Composable {
        Text(text = stringResource(R.string.btn_go_to_history))
    }

    private var stayHereButton: @Composable RowScope.() -> Unit = @Composable {
        Text(text = stringResource(R.string.btn_stay_here))
    }

    private var leavePageTitle: @Composable () -> Unit = @Composable {
        Text(text = stringResource(R.string.dialog_title_leave_page))
    }

    @Suppress("MaxLineLength")
    private var leaveOnlineMessage: @Composable () -> Unit = @Composable {
        Text(text = stringResource(R.string.dialog_msg_leave_online))
    }

    private var discardButton: @Composable RowScope.() -> Unit = @Composable {
        // Discard is tinted with the error color like stop-and-exit, since it drops results.
        Text(text = stringResource(R.string.btn_discard), color = MaterialTheme.colorScheme.error)
    }

    private var discardCancelButton: @Composable RowScope.() -> Unit = @Composable {
        // Several cancel buttons show the same string but stay separate lambdas, one per dialog,
        // so changing one dialog's label leaves the others as they are.
        Text(text = stringResource(R.string.btn_cancel))
    }

    @Suppress("MaxLineLength")
    private var discardResultsTitle: @Composable () -> Unit = @Composable {
        Text(text = stringResource(R.string.dialog_title_discard_results))
    }

    @Suppress("MaxLineLength")
    private var discardResultsMessage: @Composable () -> Unit = @Composable {
        Text(text = stringResource(R.string.dialog_msg_discard_results))
    }

    private var changeButton: @Composable RowScope.() -> Unit = @Composable {
        Text(text = stringResource(R.string.btn_change))
    }

    private var changeCancelButton: @Composable RowScope.() -> Unit = @Composable {
        Text(text = stringResource(R.string.btn_cancel))
    }

    private var changeOptionsTitle: @Composable () -> Unit = @Composable {
        Text(text = stringResource(R.string.dialog_title_change_options))
    }

    @Suppress("MaxLineLength")
    private var changeOptionsMessage: @Composable () -> Unit = @Composable {
        Text(text = stringResource(R.string.dialog_msg_change_options))
    }

    private var upgradeToProButton: @Composable RowScope.() -> Unit = @Composable {
        Text(text = stringResource(R.string.btn_upgrade_to_pro))
    }

    private var proCancelButton: @Composable RowScope.() -> Unit = @Composable {
        Text(text = stringResource(R.string.btn_cancel))
    }

    private var proFeaturesTitle: @Composable () -> Unit = @Composable {
        Text(text = stringResource(R.string.label_pro_features))
    }

    @Suppress("MaxLineLength")
    private var scale8xProRequiredMessage: @Composable () -> Unit = @Composable {
        // This message goes with the Pro features title and the upgrade button for the 8x scale
        // option.
        Text(text = stringResource(R.string.dialog_msg_scale_8x_pro_required))
    }

    /**
     * White text and a SemiBold titleLarge style are fixed here, not taken from the theme's
     * content color, so the title stays white whatever surface the top bar draws on.
     */
    private var topBarTitle: @Composable () -> Unit = @Composable {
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
     * The contentDescription comes from a string resource so screen readers announce a translated
     * label; the tint is fixed to white to match the title.
     */
    private var backIcon: @Composable () -> Unit = @Composable {
        Icon(
            imageVector = Icons.Default.ArrowBack,
            contentDescription = stringResource(R.string.btn_back),
            tint = Color.White,
        )
    }

    private var compareIcon: @Composable () -> Unit = @Composable {
        Icon(
            imageVector = Icons.Default.CompareArrows,
            contentDescription = stringResource(R.string.cd_compare),
            tint = Color.White,
        )
    }

    private var okButton: @Composable RowScope.() -> Unit = @Composable {
        Text(text = stringResource(R.string.btn_ok))
    }

    @Suppress("MaxLineLength")
    private var resolutionLimitTitle: @Composable () -> Unit = @Composable {
        Text(text = stringResource(R.string.label_online_resolution_limit_title))
    }

    @Suppress("MaxLineLength")
    private var resolutionLimitMessage: @Composable () -> Unit = @Composable {
        Text(text = stringResource(R.string.label_online_resolution_limit_msg))
    }

    /**
     * The accessors only return the private properties, so callers reach each lambda by its hashed
     * name. Renaming an accessor breaks every call site that uses it, and swapping a getter's
     * target shows the wrong text with no compile error when the types match.
     */
    internal val `lambda$-1327584173`: @Composable (RowScope.() -> Unit)
        get() = stopAndExitButton

    internal val `lambda$-463814059`: @Composable (RowScope.() -> Unit)
        get() = continueProcessingButton

    internal val `lambda$1527899610`: @Composable (() -> Unit)
        get() = cancelProcessingTitle

    internal val `lambda$-187698981`: @Composable (() -> Unit)
        get() = cancelOfflineMessage

    internal val `lambda$1002605500`: @Composable (RowScope.() -> Unit)
        get() = goToHistoryButton

    internal val `lambda$-2137970370`: @Composable (RowScope.() -> Unit)
        get() = stayHereButton

    internal val `lambda$638418819`: @Composable (() -> Unit)
        get() = leavePageTitle

    internal val `lambda$1215614532`: @Composable (() -> Unit)
        get() = leaveOnlineMessage

    internal val `lambda$-1196526245`: @Composable (RowScope.() -> Unit)
        get() = discardButton

    internal val `lambda$-42134819`: @Composable (RowScope.() -> Unit)
        get() = discardCancelButton

    internal val `lambda$-1560712926`: @Composable (() -> Unit)
        get() = discardResultsTitle

    internal val `lambda$-983517213`: @Composable (() -> Unit)
        get() = discardResultsMessage

    internal val `lambda$899309306`: @Composable (RowScope.() -> Unit)
        get() = changeButton

    internal val `lambda$2053700732`: @Composable (RowScope.() -> Unit)
        get() = changeCancelButton

    internal val `lambda$535122625`: @Composable (() -> Unit)
        get() = changeOptionsTitle

    internal val `lambda$1112318338`: @Composable (() -> Unit)
        get() = changeOptionsMessage

    internal val `lambda$796013112`: @Composable (RowScope.() -> Unit)
        get() = upgradeToProButton

    internal val `lambda$1950404538`: @Composable (RowScope.() -> Unit)
        get() = proCancelButton

    internal val `lambda$431826431`: @Composable (() -> Unit)
        get() = proFeaturesTitle

    internal val `lambda$1009022144`: @Composable (() -> Unit)
        get() = scale8xProRequiredMessage

    internal val `lambda$1293036729`: @Composable (() -> Unit)
        get() = topBarTitle

    internal val `lambda$676669272`: @Composable (() -> Unit)
        get() = backIcon

    internal val `lambda$1573765768`: @Composable (() -> Unit)
        get() = compareIcon

    internal val `lambda$2061961871`: @Composable (RowScope.() -> Unit)
        get() = okButton

    /**
     * The title and message for the online resolution limit pair with the OK button above as a
     * dialog with a single action.
     */
    internal val `lambda$1979164712`: @Composable (() -> Unit)
        get() = resolutionLimitTitle

    internal val `lambda$-436275961`: @Composable (() -> Unit)
        get() = resolutionLimitMessage
}
