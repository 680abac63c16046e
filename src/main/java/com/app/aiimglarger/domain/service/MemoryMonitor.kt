package com.app.aiimglarger.domain.service

import android.content.Context
import android.util.Log
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton

/** Checks whether an image fits the app's heap, and warns when the heap runs low. */
@Singleton
class MemoryMonitor @Inject constructor(
    @ApplicationContext private val context: Context
) {
    data class MemorySafety(val isSafe: Boolean, val estimatedMemoryMB: Long, val availableMemoryMB: Long)

    private val runtime get() = Runtime.getRuntime()

    /**
     * Max heap minus used, so heap not yet claimed from the system counts as free.
     */
    private fun availableMemoryMB(): Long =
        (runtime.maxMemory() - (runtime.totalMemory() - runtime.freeMemory())) / MB

    /** An image is safe when each side is at most 25000 px and its working copies fit the free heap. */
    fun isResolutionSafe(width: Int, height: Int): Boolean =
        width in 1..MAX_SIDE && height in 1..MAX_SIDE && checkResolutionMemorySafety(width, height).isSafe

    /** Four ARGB_8888 copies (original, preview, export, result) must fit the free heap. */
    fun checkResolutionMemorySafety(width: Int, height: Int): MemorySafety {
        // Integer megabytes. For example, 4000×3000 × 4 bytes × 4 copies is 183 MB.
        val estimated = width.toLong() * height * BYTES_PER_PIXEL * WORKING_COPIES / MB
        val available = availableMemoryMB()
        return MemorySafety(estimated <= available, estimated, available)
    }

    /** True when more than 80 % of the heap is in use. */
    fun isMemoryWarning(): Boolean {
        val used = runtime.totalMemory() - runtime.freeMemory()
        // Compared against the max heap, not the heap grown so far.
        return used > runtime.maxMemory() * WARNING_RATIO
    }

    fun logMemoryStatus() {
        val used = (runtime.totalMemory() - runtime.freeMemory()) / MB
        Log.d(TAG, "memory: ${used}MB used of ${runtime.maxMemory() / MB}MB")
    }

    private companion object {
        const val TAG = "MemoryMonitor"
        const val MB = 1024L * 1024L
        const val MAX_SIDE = 25000
        const val BYTES_PER_PIXEL = 4L
        const val WORKING_COPIES = 4L
        const val WARNING_RATIO = 0.8
    }
}
