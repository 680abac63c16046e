/*
 * Decides, on each call, whether single-image entry should use the online or the offline model on
 * this device. resolve() runs three checks from NCNNImageProcessor and maps the first one that is
 * true, in a fixed priority, to a SingleImageEntryPolicy. If none holds, offline becomes the
 * default and is entered directly. Prompt text is read from string resources through the
 * application context.
 */
package com.app.aiimglarger.domain.service

import android.content.Context
import com.app.aiimglarger.R
import com.app.aiimglarger.data.model.ModelType
import com.app.aiimglarger.services.NCNNImageProcessor
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class SingleImageEntryPolicyResolver @Inject constructor(
    @ApplicationContext private val context: Context
) {

    /**
     * Builds the dialog shown when offline is tapped: the given message, a switch-to-online
     * primary button and a cancel secondary button.
     */
    private fun buildOnlinePrompt(messageResId: Int): SingleImageOfflineEntryPrompt {
        return SingleImageOfflineEntryPrompt(
            message = context.getString(messageResId),
            primaryActionLabel = context.getString(R.string.dialog_btn_switch_online),
            secondaryActionLabel = context.getString(R.string.dialog_btn_cancel)
        )
    }

    /**
     * Chooses the message for force-online devices: a beta-system restriction takes precedence
     * over the GPU-incompatibility wording.
     */
    private fun offlineUnsupportedPromptResId(): Int {
        return if (NCNNImageProcessor.isBetaSystemOfflineRestricted()) {
            R.string.snack_single_offline_beta_use_online
        } else {
            R.string.snack_single_offline_gpu_incompatible
        }
    }

    fun resolve(): SingleImageEntryPolicy {
        // All three checks run on every call, even when an earlier one already decides the branch.
        val isVeryLowRamDevice = NCNNImageProcessor.isVeryLowRamDevice(context)
        val shouldForceOnline = NCNNImageProcessor.shouldForceSingleImageOnline(context)
        val shouldDefaultToOnline = NCNNImageProcessor.shouldDefaultToOnlineModel()

        // Order sets priority: a device that is both very-low-RAM and force-online gets the
        // VERY_LOW_RAM_DEVICE reason and its generic message.
        return when {
            isVeryLowRamDevice -> SingleImageEntryPolicy(
                defaultModelType = ModelType.ONLINE,
                allowsOffline = false,
                reason = SingleImageEntryReason.VERY_LOW_RAM_DEVICE,
                offlineEntryBehavior = SingleImageOfflineEntryBehavior.REQUIRE_ONLINE,
                offlineTapTargetModelType = ModelType.ONLINE,
                offlineTapPrompt = buildOnlinePrompt(R.string.snack_single_offline_use_online)
            )
            shouldForceOnline -> SingleImageEntryPolicy(
                defaultModelType = ModelType.ONLINE,
                allowsOffline = false,
                reason = SingleImageEntryReason.OFFLINE_UNSUPPORTED_DEVICE,
                offlineEntryBehavior = SingleImageOfflineEntryBehavior.REQUIRE_ONLINE,
                offlineTapTargetModelType = ModelType.ONLINE,
                offlineTapPrompt = buildOnlinePrompt(offlineUnsupportedPromptResId())
            )
            // Online is only the default here. Offline stays allowed, and tapping it still targets
            // OFFLINE while the recommendation prompt is shown.
            shouldDefaultToOnline -> SingleImageEntryPolicy(
                defaultModelType = ModelType.ONLINE,
                allowsOffline = true,
                reason = SingleImageEntryReason.DEFAULT_ONLINE_RISK_DEVICE,
                offlineEntryBehavior = SingleImageOfflineEntryBehavior.SHOW_ONLINE_RECOMMENDATION,
                offlineTapTargetModelType = ModelType.OFFLINE,
                offlineTapPrompt = buildOnlinePrompt(R.string.snack_offline_switched_online)
            )
            else -> SingleImageEntryPolicy(
                defaultModelType = ModelType.OFFLINE,
                allowsOffline = true,
                reason = SingleImageEntryReason.OFFLINE_AVAILABLE,
                offlineEntryBehavior = SingleImageOfflineEntryBehavior.ENTER_OFFLINE_DIRECTLY
            )
        }
    }
}
