/*
 * Holds ready-made composable lambdas as fields of one object, for the batch upscale screen to
 * pass as slot content for a stopping-task indicator, four confirmation dialogs, an add-images
 * button and two icons. Each field is created once with the object, so every caller gets the same
 * lambda instance. Each lambda resolves its text with stringResource, so it can only run inside a
 * composition. The RowScope-receiver lambdas fit slots that lay out their content in a Row, such
 * as button content, while the plain ones fit title, text and icon slots. The fields share no
 * state and need no particular call order.
 */
package com.app.aiimglarger.presentation.batch

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Cancel
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.app.aiimglarger.R

/**
 * Shared composable lambdas used by the batch upscale screen.
 */
internal object ComposableSingletonsBatchUpscaleScreen {

    // ── Stopping-task indicator ──────────────────────────────────────────────
    val stoppingTaskIndicator: @Composable () -> Unit = { Column(modifier = Modifier.padding(32.dp), horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.spacedBy(20.dp), content = { CircularProgressIndicator(modifier = Modifier.size(40.dp), color = Color.White); Text(text = stringResource(R.string.batch_stopping_task), color = Color.White, style = MaterialTheme.typography.bodyMedium) }) }

    // ── Delete-all confirmation dialog ───────────────────────────────────────
    val deleteAllButton: @Composable RowScope.() -> Unit = {
        Text(text = stringResource(R.string.btn_delete_all), color = Color.Red)
    }

    /**
     * Has the same content as the other three cancel lambdas but is a separate instance, so
     * changing one leaves the other dialogs unchanged.
     */
    val deleteAllCancelButton: @Composable RowScope.() -> Unit = {
        Text(text = stringResource(R.string.btn_cancel))
    }

    /**
     * Reuses the delete-all button string, but in the default colour rather than red.
     */
    val deleteAllTitle: @Composable () -> Unit = {
        Text(text = stringResource(R.string.btn_delete_all))
    }

    /**
     * Body text for the delete-all confirmation, with no receiver because it fills a plain content
     * slot.
     */
    val deleteAllMessage: @Composable () -> Unit = {
        Text(text = stringResource(R.string.dialog_msg_delete_all_batch))
    }

    // ── Discard-changes confirmation dialog ──────────────────────────────────
    val discardButton: @Composable RowScope.() -> Unit = {
        Text(text = stringResource(R.string.btn_discard), color = Color.Red)
    }

    /**
     * Cancel action paired with the red discard button above.
     */
    val discardCancelButton: @Composable RowScope.() -> Unit = {
        Text(text = stringResource(R.string.btn_cancel))
    }

    /**
     * Uses the no-question-mark variant of the discard-changes title resource.
     */
    val discardChangesTitle: @Composable () -> Unit = {
        Text(text = stringResource(R.string.dialog_title_discard_changes_no_q))
    }

    /**
     * The confirmation message is specific to batch work, not a generic discard message.
     */
    val discardBatchMessage: @Composable () -> Unit = {
        Text(text = stringResource(R.string.dialog_msg_discard_batch))
    }

    // ── Clear-queue dialog ────────────────────────────────────────────────────
    val clearButton: @Composable RowScope.() -> Unit = {
        Text(text = stringResource(R.string.btn_clear), color = Color.Red)
    }

    /**
     * Cancel action paired with the red clear button above.
     */
    val clearCancelButton: @Composable RowScope.() -> Unit = {
        Text(text = stringResource(R.string.btn_cancel))
    }

    /**
     * The title resource covers clearing the queue and then adding images.
     */
    val clearAndAddTitle: @Composable () -> Unit = {
        Text(text = stringResource(R.string.dialog_title_clear_and_add))
    }

    /**
     * The message resource concerns already-processed items.
     */
    val clearProcessedMessage: @Composable () -> Unit = {
        Text(text = stringResource(R.string.dialog_msg_clear_processed))
    }

    // ── Pro-required dialog ───────────────────────────────────────────────────
    val upgradeToProButton: @Composable RowScope.() -> Unit = {
        Text(text = stringResource(R.string.btn_upgrade_to_pro))
    }

    /**
     * Unlike the other dialogs, this one's confirm button is not drawn in red.
     */
    val proCancelButton: @Composable RowScope.() -> Unit = {
        Text(text = stringResource(R.string.btn_cancel))
    }

    /**
     * Title shown when batch upscaling requires Pro.
     */
    val batchProRequiredTitle: @Composable () -> Unit = {
        Text(text = stringResource(R.string.dialog_title_batch_pro_required))
    }

    /**
     * Explains why the batch action needs Pro, under the title above.
     */
    val batchProRequiredMessage: @Composable () -> Unit = {
        Text(text = stringResource(R.string.dialog_msg_batch_pro_required))
    }

    // ── Add-images button content ────────────────────────────────────────────
    val addImagesButtonContent: @Composable RowScope.() -> Unit = {
        Icon(imageVector = Icons.Default.Add, contentDescription = null)
        Spacer(modifier = Modifier.width(8.dp))
        Text(text = stringResource(R.string.btn_add_images))
    }

    // ── Icons ────────────────────────────────────────────────────────────────
    val dismissTipIcon: @Composable () -> Unit = {
        Icon(imageVector = Icons.Default.Close, contentDescription = stringResource(R.string.cd_dismiss), modifier = Modifier.size(14.dp), tint = Color(0xFFFFD28A).copy(alpha = 0.85f))
    }

    /**
     * Has no size modifier, so it uses Icon's default size, and its 40%-alpha white tint makes it
     * fainter than the dismiss icon above; the btn_delete string doubles as its accessibility
     * description.
     */
    val deleteIcon: @Composable () -> Unit = {
        Icon(imageVector = Icons.Default.Cancel, contentDescription = stringResource(R.string.btn_delete), tint = Color.White.copy(alpha = 0.4f))
    }
}
