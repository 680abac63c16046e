package com.app.aiimglarger.util

import android.content.Context
import android.content.pm.PackageManager
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.core.content.ContextCompat

/**
 * Both the dismiss button and tapping outside the dialog call `onDismiss`.
 */
@Composable
fun PermissionRationaleDialog(
    title: String,
    message: String,
    onDismiss: () -> Unit,
    onConfirm: () -> Unit
) {
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(title) },
        text = { Text(message) },
        confirmButton = {
            TextButton(onClick = onConfirm) {
                Text("Разрешить")
            }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) {
                Text("Отмена")
            }
        }
    )
}

@Composable
fun rememberMultiplePermissionsState(
    permissions: List<String>,
    onResult: (Map<String, Boolean>) -> Unit = {}
): MultiplePermissionsState {
    val context = LocalContext.current

    // Seeded once from the current grant status; `remember` has no key, so later changes to
    // `permissions` or outside grants are not picked up until a request result arrives.
    val permissionsMap = remember {
        mutableStateOf(
            permissions.associateWith { permission ->
                PermissionManager.hasPermission(context, permission)
            }
        )
    }

    val shouldShowRationale = remember { mutableStateOf(false) }

    // The result map is merged over the seeded map, so a cancelled request, which returns an
    // empty map, leaves each permission as it was.
    val launcher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions()
    ) { permissionsResult ->
        // Обновляем состояние результатов
        permissionsMap.value = permissionsMap.value + permissionsResult

        // Вызываем callback
        onResult(permissionsResult)

        // Если какое-то разрешение не предоставлено, отмечаем, что нужно показать rationale
        val anyDenied = permissionsResult.values.any { !it }
        // The flag follows the latest result, so a later full grant clears it.
        shouldShowRationale.value = anyDenied
    }

    // Recomputed only when the map or the rationale flag changes, so callers get a new state
    // object after each result and a stable one between results.
    return remember(permissionsMap.value, shouldShowRationale.value) {
        MultiplePermissionsState(
            permissions = permissions,
            permissionsMap = permissionsMap.value,
            allPermissionsGranted = permissionsMap.value.values.all { it },
            shouldShowRationale = shouldShowRationale.value,
            launchMultiplePermissionsRequest = {
                launcher.launch(permissions.toTypedArray())
            }
        )
    }
}

@Composable
fun rememberPermissionState(
    permission: String,
    onResult: (Boolean) -> Unit = {}
): PermissionState {
    val context = LocalContext.current

    // Read once on first composition; a grant made outside this launcher is not reflected until
    // the next request result.
    val hasPermission = remember {
        mutableStateOf(
            PermissionManager.hasPermission(context, permission)
        )
    }

    val shouldShowRationale = remember { mutableStateOf(false) }

    val launcher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { isGranted ->
        // Обновляем состояние разрешения
        hasPermission.value = isGranted

        // Вызываем callback
        onResult(isGranted)

        // Если разрешение не предоставлено, показываем rationale
        // A later grant clears it again.
        shouldShowRationale.value = !isGranted
    }

    return remember(hasPermission.value, shouldShowRationale.value) {
        PermissionState(
            permission = permission,
            hasPermission = hasPermission.value,
            shouldShowRationale = shouldShowRationale.value,
            launchPermissionRequest = {
                launcher.launch(permission)
            }
        )
    }
}

object PermissionManager {
    fun hasPermission(context: Context, permission: String): Boolean =
        ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED
}

/** A snapshot of several permissions; a new instance is produced after each request result. */
data class MultiplePermissionsState(
    val permissions: List<String>,
    val permissionsMap: Map<String, Boolean>,
    val allPermissionsGranted: Boolean,
    val shouldShowRationale: Boolean,
    val launchMultiplePermissionsRequest: () -> Unit
)
