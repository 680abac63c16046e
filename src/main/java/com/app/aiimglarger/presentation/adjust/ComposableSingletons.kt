/*
 * Holds ready-made composable lambdas for icons, button labels, dialog titles and messages, and
 * slider thumbs. Each one looks up its text through stringResource when it is composed, so the
 * text follows the current locale. Labels that take a RowScope receiver fit slots whose content
 * runs in a row, such as button content.
 */
package com.app.aiimglarger.presentation.adjust

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ChevronLeft
import androidx.compose.material.icons.filled.CompareArrows
import androidx.compose.material.icons.filled.RestartAlt
import androidx.compose.material3.Icon
import androidx.compose.material3.SliderState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.app.aiimglarger.R

/**
 * Tập hợp các hằng composable tĩnh được trích xuất ra khỏi các hàm UI chính để tối ưu hiệu suất.
 * Việc lưu trữ các lambda và slot cấu hình tại đây giúp Compose nhận diện chúng là một "stable 
 * constant", từ đó ngăn ngừa việc tạo mới instance không cần thiết của các thành 
 * phần đổ bóng (shadow) hoặc giao diện tĩnh mỗi lần màn hình vẽ lại.
 */
internal object ComposableSingletons {
    /**
     * Draws nothing; use it where a slot needs a composable but should show no content.
     */
    val emptyLambda: @Composable () -> Unit = {}
    /**
     * The 28dp white chevron uses the back string as its content description, so screen readers
     * announce it.
     */
    val backIcon: @Composable () -> Unit = {
        Icon(Icons.Default.ChevronLeft, contentDescription = stringResource(R.string.btn_back), modifier = Modifier.size(28.dp), tint = Color.White)
    }
    val saveButtonText: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.btn_save), fontSize = 17.sp, fontWeight = FontWeight.Medium)
    }
    val compareIcon: @Composable () -> Unit = {
        Icon(Icons.Default.CompareArrows, contentDescription = stringResource(R.string.cd_compare), tint = Color.White)
    }
    /**
     * Red marks the leaving choice, and blue marks the choice to stay; the discard and reset
     * dialogs below use the same pair.
     */
    val goToHistoryButtonText: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.btn_go_to_history), color = Color.Red)
    }
    val stayHereButtonText: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.btn_stay_here), color = Color(0xFF0059FF))
    }
    val leavePageTitle: @Composable () -> Unit = {
        Text(stringResource(R.string.dialog_title_leave_page), color = Color.White)
    }
    /**
     * White at 80% alpha keeps the message dimmer than the full-white title above it.
     */
    val leavePageMessage: @Composable () -> Unit = {
        Text(stringResource(R.string.dialog_msg_leave_online_short), color = Color.White.copy(alpha = 0.8f))
    }
    val discardButtonText: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.btn_discard), color = Color.Red)
    }
    /**
     * Same text and color as cancelResetButtonText; changing one does not change the other.
     */
    val cancelButtonText: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.btn_cancel), color = Color(0xFF0059FF))
    }
    val discardChangesTitle: @Composable () -> Unit = {
        Text(stringResource(R.string.dialog_title_discard_changes), color = Color.White)
    }
    val discardChangesMessage: @Composable () -> Unit = {
        Text(stringResource(R.string.dialog_msg_discard_changes), color = Color.White.copy(alpha = 0.8f))
    }
    val resetButtonText: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.btn_reset), color = Color.Red)
    }
    val cancelResetButtonText: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.btn_cancel), color = Color(0xFF0059FF))
    }
    val resetAllChangesTitle: @Composable () -> Unit = {
        Text(stringResource(R.string.dialog_title_reset_all_changes), color = Color.White)
    }
    val resetAllChangesMessage: @Composable () -> Unit = {
        Text(stringResource(R.string.dialog_msg_reset_all_changes), color = Color.White.copy(alpha = 0.8f))
    }
    /**
     * A small 16dp icon at 60% alpha, so it reads as secondary to the slider it sits beside.
     */
    val restartIcon: @Composable () -> Unit = {
        Icon(Icons.Default.RestartAlt, contentDescription = stringResource(R.string.btn_reset), modifier = Modifier.size(16.dp), tint = Color.White.copy(alpha = 0.6f))
    }
    /**
     * The SliderState parameter is ignored, so the thumb looks the same at every value. The shadow
     * is applied before the background, so the 2dp shadow is drawn under the white circle.
     */
    val sliderThumb: @Composable (SliderState) -> Unit = {
        Box(Modifier.size(18.dp).shadow(2.dp, CircleShape).background(Color.White, CircleShape))
    }
    /**
     * The only difference from sliderThumb is the 3dp shadow.
     */
    val sliderThumbElevated: @Composable (SliderState) -> Unit = {
        Box(Modifier.size(18.dp).shadow(3.dp, CircleShape).background(Color.White, CircleShape))
    }
}
