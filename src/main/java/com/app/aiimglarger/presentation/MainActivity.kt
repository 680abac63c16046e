/*
 * Hosts the Compose navigation and connects it to three activity result launchers. Each picker
 * request stores the caller's callback in a field and then launches. The result handler reads the
 * callback, clears the field and invokes it only for a real result, so a cancelled pick calls
 * nothing. Start-up work runs before the content is set.
 */
package com.app.aiimglarger.presentation

import android.net.Uri
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContracts
import com.app.aiimglarger.data.billing.AppInitializer
import com.app.aiimglarger.presentation.navigation.AppNavigation
import com.app.aiimglarger.presentation.theme.AIImageEnlargerTheme
import com.app.aiimglarger.util.ImagePickerHelper
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

/**
 * The app's one activity: runs the start-up work, and hosts the navigation with pickers for one
 * image, several images and a camera picture, each calling back only with a result.
 */
@AndroidEntryPoint(ComponentActivity::class)
class MainActivity : Hilt_MainActivity() {
    @Inject lateinit var imagePickerHelper: ImagePickerHelper
    @Inject lateinit var appInitializer: AppInitializer

    /**
     * One pending callback per picker; a second request made before a result arrives replaces the
     * first.
     */
    private var onImagePicked: ((Uri) -> Unit)? = null
    private var onImagesPicked: ((List<Uri>) -> Unit)? = null
    private var onPictureTaken: ((Uri) -> Unit)? = null
    /**
     * The TakePicture result is only a saved flag, so the target URI is kept here until that
     * result arrives.
     */
    private var cameraUri: Uri? = null

    private val pickImage = registerForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        val callback = onImagePicked
        // Cleared before the invoke, so a later result cannot reach a callback that has already
        // been used.
        onImagePicked = null
        if (uri != null) callback?.invoke(uri)
    }

    private val pickImages = registerForActivityResult(ActivityResultContracts.GetMultipleContents()) { uris ->
        val callback = onImagesPicked
        onImagesPicked = null
        if (uris.isNotEmpty()) callback?.invoke(uris)
    }

    private val takePicture = registerForActivityResult(ActivityResultContracts.TakePicture()) { saved ->
        val callback = onPictureTaken
        val uri = cameraUri
        onPictureTaken = null
        cameraUri = null
        // Nothing is delivered when the camera saved nothing.
        if (saved && uri != null) callback?.invoke(uri)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs before setContent, so start-up work is under way before any screen is composed.
        appInitializer.initialize()
        setContent {
            AIImageEnlargerTheme {
                AppNavigation(
                    imagePickerHelper = imagePickerHelper,
                    onPickImage = { callback ->
                        onImagePicked = callback
                        pickImage.launch("image/*")
                    },
                    onTakePicture = { callback ->
                        val uri = imagePickerHelper.createCameraImageUri()
                        cameraUri = uri
                        onPictureTaken = callback
                        takePicture.launch(uri)
                    },
                    onPickMultipleImages = { callback ->
                        onImagesPicked = callback
                        pickImages.launch("image/*")
                    }
                )
            }
        }
    }
}
