/*
 * Shows an image in one of two ways: a Bitmap drawn through Compose and fitted to the given
 * bounds, or a Uri loaded into a SubsamplingScaleImageView that can pan and zoom. The Uri version
 * remembers the loaded uri in the view's tag, so recomposition reloads or releases the image only
 * when the uri changes.
 */
package com.app.aiimglarger.presentation.components

import android.graphics.Bitmap
import android.net.Uri
import androidx.compose.foundation.Image
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.viewinterop.AndroidView
import com.davemorrissey.labs.subscaleview.ImageSource
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView

/**
 * Draws nothing when the bitmap is null or already recycled, since a recycled bitmap cannot be
 * drawn.
 */
@Composable
fun LargeImageView(
    bitmap: Bitmap?,
    modifier: Modifier = Modifier
) {
    bitmap ?: return
    if( bitmap.isRecycled )
        return

    Image(
        bitmap = bitmap.asImageBitmap(),
        contentDescription = null,
        modifier = modifier,
        contentScale = ContentScale.Fit
    )
}

@Composable
fun LargeImageView(
    uri: Uri?,
    modifier: Modifier = Modifier
) {
    // The factory runs once per view, so these zoom and tile settings stay fixed, while update
    // runs on each recomposition.
    AndroidView(
        factory = { context ->
            SubsamplingScaleImageView(context).apply {
                setMinimumScaleType(SubsamplingScaleImageView.SCALE_TYPE_CENTER_INSIDE)
                setPanEnabled(true)
                setZoomEnabled(true)
                setDoubleTapZoomScale(2f)
                setMinScale(0.5f)
                setMaxScale(10f)
                setMaxTileSize(4096)
                // Starting with a null tag makes the first update with a non-null uri load it.
                tag = null
            }
        },
        modifier = modifier,
        update = { view ->
            // The tag holds the currently loaded uri so the image is only reloaded when it changes
            if (uri != null && view.tag != uri) {
                view.tag = uri
                view.setImage(ImageSource.uri(uri))
            } else if (uri == null && view.tag != null) {
                view.tag = null
                view.recycle()
            }
        }
    )
}
