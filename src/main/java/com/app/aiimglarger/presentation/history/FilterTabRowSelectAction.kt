/*
 * A no-argument action that, when invoked, hands the stored filter type to onFilterChange.
 */
package com.app.aiimglarger.presentation.history

import com.app.aiimglarger.data.model.PhotoAIType

internal class FilterTabRowSelectAction(
    private val onFilterChange: (PhotoAIType) -> Unit,
    private val type: PhotoAIType,
) : () -> Unit {
    override fun invoke() = onFilterChange(type)
}
