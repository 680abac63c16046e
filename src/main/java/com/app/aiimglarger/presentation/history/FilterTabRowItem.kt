/*
 * Renders one rounded filter tab for the pair at a given index of a lazy row, where each pair
 * holds a filter type and a string resource id for its label. The tab counts as selected when its
 * type equals currentFilter. Selection sets a blue or dark grey background, animated toward the
 * new color, and a semibold or normal label. Tapping the tab passes its type to onFilterChange
 * through a FilterTabRowSelectAction. Instances are used as lazy item content, so every index
 * passed in must lie within items.
 */
package com.app.aiimglarger.presentation.history

import androidx.compose.animation.animateColorAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.ComposableLambda
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.app.aiimglarger.data.model.PhotoAIType

class FilterTabRowItem(
    private val items: List<Pair<PhotoAIType, Int>>,
    private val currentFilter: PhotoAIType,
    private val onFilterChange: (PhotoAIType) -> Unit,
) : @Composable (LazyItemScope, Int) -> Unit {
  // The Compose compiler gives a class with a composable function supertype no Function4 bridge;
  // this one calls the composable invoke below with the caller's composer.
  private val composable: @Composable (LazyItemScope, Int) -> Unit = { scope, index -> invoke(scope, index) }

  @Suppress("unused")
  fun invoke(scope: Any?, index: Any?, composer: Any?, changed: Any?): Any? {
    (composable as ComposableLambda).invoke(scope, index, composer as Composer, changed as Int)
    return Unit
  }

    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // Indexing throws if index is outside items; the second pair value must be a valid string
        // resource id for stringResource below.
        val (type, labelRes) = items[index]
        val isSelected = currentFilter == type
        // The color eases to the new target when the selection changes, rather than switching at
        // once.
        val bg by animateColorAsState(
            targetValue = if (isSelected) Color(0xFF3478F6) else Color(0xFF2C2C2E),
            label = "tabBg"
        )
        Box(
            modifier = Modifier
                .clip(RoundedCornerShape(20.dp))
                .background(bg)
                .clickable(onClick = remember(onFilterChange, type) { FilterTabRowSelectAction(onFilterChange, type) })
                .padding(horizontal = 16.dp, vertical = 7.dp),
            contentAlignment = Alignment.Center
        ) {
            Text(
                stringResource(labelRes),
                color = Color.White,
                fontSize = 14.sp,
                fontWeight = if (isSelected) FontWeight.SemiBold else FontWeight.Normal
            )
        }
    }
}
