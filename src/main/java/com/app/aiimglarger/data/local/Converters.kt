/*
 * Stores the two enums as their constant names and reads them back by name, so renaming a constant
 * breaks rows already saved.
 */
package com.app.aiimglarger.data.local

import com.app.aiimglarger.data.model.PhotoAIType
import com.app.aiimglarger.data.model.ProcessingStatus

class Converters {
    fun fromPhotoAIType(value: PhotoAIType): String {
        return value.name
    }

    fun toPhotoAIType(value: String): PhotoAIType {
        // Throws IllegalArgumentException for a name that no constant has.
        return PhotoAIType.valueOf(value)
    }

    fun fromProcessingStatus(value: ProcessingStatus): String {
        return value.name
    }

    fun toProcessingStatus(value: String): ProcessingStatus {
        return ProcessingStatus.valueOf(value)
    }
}
