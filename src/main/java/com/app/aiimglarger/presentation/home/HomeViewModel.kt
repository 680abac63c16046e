/*
 * Holds the selected PhotoAIType in a StateFlow that starts as null. selectFeature sets it,
 * clearSelection sets it back to null, and collectors see each change.
 */
package com.app.aiimglarger.presentation.home

import androidx.lifecycle.ViewModel
import com.app.aiimglarger.data.model.PhotoAIType
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

@HiltViewModel
class HomeViewModel @Inject constructor() : ViewModel() {

    /**
     * Null means nothing is selected. Only this class writes it, and callers read the read-only
     * view below.
     */
    private val _selectedFeature = MutableStateFlow<PhotoAIType?>(null)
    val selectedFeature: StateFlow<PhotoAIType?> = _selectedFeature.asStateFlow()

    fun selectFeature(type: PhotoAIType) {
        // Setting a type equal to the current one emits nothing, because StateFlow skips equal
        // values.
        _selectedFeature.value = type
    }

    fun clearSelection() {
        _selectedFeature.value = null
    }
}
