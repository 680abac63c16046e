package com.app.aiimglarger.presentation.components

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.app.aiimglarger.R
import com.app.aiimglarger.presentation.theme.primaryColor

/**
 * Shown when a free user with no credits left tries to process or save: dismiss, or go to the
 * purchase screen.
 */
@Composable
fun NoCreditsAlertDialog(onDismiss: () -> Unit, onUpgrade: () -> Unit) {
    // A tap outside or back only dismisses. Upgrade runs onDismiss before onUpgrade, so the dialog
    // is closed before navigation starts.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(stringResource(R.string.dialog_title_no_credits)) },
        text = { Text(stringResource(R.string.dialog_msg_no_credits)) },
        confirmButton = {
            TextButton(onClick = { onDismiss(); onUpgrade() }) {
                // The primary colour against a dimmed cancel makes upgrade the emphasised action.
                Text(stringResource(R.string.btn_upgrade_to_pro), color = primaryColor)
            }
        },
        dismissButton = {
            TextButton(onClick = onDismiss, content = ComposableSingletonsNoCreditsAlertDialog.cancelButtonLambda)
        }
    )
}
