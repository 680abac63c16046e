/*
 * Application class on which Hilt roots the app's singleton dependency graph.
 */
package com.app.aiimglarger

import android.app.Application
import dagger.hilt.android.HiltAndroidApp

@HiltAndroidApp(Application::class)
class AIImageEnlargerApp : Hilt_AIImageEnlargerApp()
