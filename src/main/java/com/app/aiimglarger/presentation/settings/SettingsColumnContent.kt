package com.app.aiimglarger.presentation.settings

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.ComposableLambda
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * The column content that [SettingsColumnContentLambda] forwards to with its composer: the support
 * address and app version, copied with a snackbar on tap.
 */
internal fun settingsColumnContent(
    context: Context,
    email: String,
    value: Long,
    scope: CoroutineScope,
    state: SnackbarHostState,
    columnScope: ColumnScope,
    composer: Composer?,
    changed: Int
) {
    // composer must be non-null, because the invoke below force-unwraps it. The text joins the
    // address and the value with a middle dot.
    val content: @Composable ColumnScope.() -> Unit = {
        Text(
            text = "$email · $value",
            color = Color.White.copy(alpha = 0.6f),
            modifier = Modifier.padding(vertical = 8.dp).clickable {
                context.getSystemService(ClipboardManager::class.java)
                    ?.setPrimaryClip(ClipData.newPlainText("email", email))
                // The message is launched whether or not a clipboard service was returned. Only
                // the address is copied, never the value.
                scope.launch { showEmailCopiedMessage(snackbarHostState = state, context = context, email = email) }
            }
        )
    }
    // Compiled, a composable lambda is a ComposableLambda that takes the composer explicitly.
    (content as ComposableLambda).invoke(columnScope, composer!!, changed)
}
