package com.app.aiimglarger.util

import com.app.aiimglarger.data.model.PhotoAIType

/**
 * The display order is the declaration order of PhotoAIType, so reordering the enum reorders it.
 */
object Constants {
    /** The photo AI types in display order. */
    val PHOTO_AI_TYPES: List<PhotoAIType> = PhotoAIType.entries.toList()
}
