/*
 * Renders the home screen: a scaffold with a title bar over a scrolling column that shows an
 * app-name header and then one clickable card per image-processing feature. The feature list comes
 * from Constants.PHOTO_AI_TYPES with ALL removed, and each card click is passed to the view
 * model's selectFeature along with that card's type. FeatureCard turns a PhotoAIType into a title,
 * an icon and a description, so a new type needs an entry in each of its when expressions.
 */
package com.app.aiimglarger.presentation.home

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AutoFixHigh
import androidx.compose.material.icons.filled.BlurOff
import androidx.compose.material.icons.filled.CollectionsBookmark
import androidx.compose.material.icons.filled.FaceRetouchingNatural
import androidx.compose.material.icons.filled.HighQuality
import androidx.compose.material.icons.filled.Image
import androidx.compose.material.icons.filled.ZoomIn
import androidx.compose.material3.Card
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel

import com.app.aiimglarger.R
import com.app.aiimglarger.data.model.PhotoAIType
import com.app.aiimglarger.util.Constants

/**
 * Kept as a top-level lambda value so it can be handed straight to Scaffold's topBar slot; the
 * opt-in is required because TopAppBar is marked experimental in Material 3.
 */
@OptIn(ExperimentalMaterial3Api::class)
private val homeTopBar: @Composable () -> Unit = {
    TopAppBar(title = { Text(text = stringResource(R.string.app_name)) })
}

/**
 * Declared with a LazyItemScope receiver so it matches the content parameter of LazyColumn's item
 * builder and can be passed in by reference below.
 */
private val homeHeader: @Composable LazyItemScope.() -> Unit = {
    Text(
        text = stringResource(R.string.app_name),
        style = MaterialTheme.typography.titleLarge
    )
}

/**
 * The view model defaults to the instance Hilt supplies for the current navigation entry, so
 * callers usually pass only the callback.
 */
@Composable
fun HomeScreen(
    onNavigate: (String) -> Unit,
    viewModel: HomeViewModel = hiltViewModel()
) {

    // The scaffold's padding carries the top bar's height; applying it before the extra 16dp keeps
    // the first list item from sitting under the bar.
    Scaffold(
        topBar = homeTopBar
    ) { paddingValues: PaddingValues ->
        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .padding(paddingValues)
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            item(content = homeHeader)

            // The "all" entry is not offered as a feature card
            val list = Constants.PHOTO_AI_TYPES.filter { it != PhotoAIType.ALL }
            // No key is given, so cards are identified by position and appear in the same order as
            // PHOTO_AI_TYPES.
            items(list) { item ->
                FeatureCard(item) {
                    // Each lambda captures its own item, so a click reports the type of the card
                    // that was tapped.
                    viewModel.selectFeature(item)
                }
            }
        }
    }
}

@Composable
fun FeatureCard(
    type: PhotoAIType,
    onClick: () -> Unit
) {

    // This when has no else branch, so adding a PhotoAIType value stops compilation here until it
    // gets a title; ALL keeps a mapping even though the home list filters it out.
    val stringId = when (type) {
        PhotoAIType.UPSCALE -> R.string.type_upscale
        PhotoAIType.RETOUCH -> R.string.type_retouch
        PhotoAIType.ENHANCE -> R.string.type_enhance
        PhotoAIType.SHARPEN -> R.string.type_sharpen
        PhotoAIType.FILTER -> R.string.type_filter
        PhotoAIType.BATCH_UPSCALE -> R.string.type_batch_upscale
        PhotoAIType.ENLARGER -> R.string.type_enlarger
        PhotoAIType.ALL -> R.string.type_all
    }

    // The fixed height gives every card the same size; the title and description below are cut off
    // with an ellipsis after one and two lines.
    Card(
        onClick = onClick,
        modifier = Modifier
            .fillMaxWidth()
            .height(100.dp)
    ) {
        Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
            modifier = Modifier
                .fillMaxSize()
                .padding(16.dp)
        ) {
            // Unlike the title mapping, this one falls back through else, so FILTER, ALL and any
            // future type show the generic image icon without a compile error.
            val image = when (type) {
                PhotoAIType.UPSCALE -> Icons.Default.HighQuality
                PhotoAIType.RETOUCH -> Icons.Default.FaceRetouchingNatural
                PhotoAIType.ENHANCE -> Icons.Default.AutoFixHigh
                PhotoAIType.SHARPEN -> Icons.Default.BlurOff
                PhotoAIType.BATCH_UPSCALE -> Icons.Default.CollectionsBookmark
                PhotoAIType.ENLARGER -> Icons.Default.ZoomIn
                else -> Icons.Default.Image
            }
            // The title is resolved once and used for both the icon's content description and the
            // visible heading.
            val string = stringResource(stringId)
            Icon(
                imageVector = image,
                contentDescription = string,
                modifier = Modifier.size(48.dp),
                tint = MaterialTheme.colorScheme.primary
            )
            Spacer(modifier = Modifier.width(16.dp))
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    text = string,
                    style = MaterialTheme.typography.titleMedium,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
                // ENHANCE and SHARPEN share one description string, and ALL has no description of
                // its own.
                val description = when (type) {
                    PhotoAIType.ENLARGER -> stringResource(R.string.feature_desc_enlarge_image)
                    PhotoAIType.BATCH_UPSCALE -> stringResource(R.string.feature_desc_batch_upscale)
                    PhotoAIType.UPSCALE -> stringResource(R.string.home_card_desc_enlarge_upscale)
                    PhotoAIType.RETOUCH -> stringResource(R.string.feature_desc_face_retouch)
                    PhotoAIType.ENHANCE -> stringResource(R.string.home_card_desc_image_enhancement)
                    PhotoAIType.SHARPEN -> stringResource(R.string.home_card_desc_image_enhancement)
                    PhotoAIType.FILTER -> stringResource(R.string.feature_desc_photo_effects)
                    PhotoAIType.ALL -> ""
                }
                Text(
                    text = description,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis
                )

            }
        }
    }
}
