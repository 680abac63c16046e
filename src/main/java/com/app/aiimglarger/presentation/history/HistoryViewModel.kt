/*
 * Exposes the history records for the selected type filter, plus a refreshing flag, and forwards
 * deletes and server refreshes to HistoryRepository. setFilter writes _currentFilter, and
 * filteredRecords switches on it, so a new filter stops collecting the old repository flow and
 * starts the new one.
 */
package com.app.aiimglarger.presentation.history

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.app.aiimglarger.data.model.HistoryRecord
import com.app.aiimglarger.data.model.PhotoAIType
import com.app.aiimglarger.data.repository.HistoryRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/**
 * The history list: records of the current filter, refreshed from the server on demand.
 */
@OptIn(ExperimentalCoroutinesApi::class)
@HiltViewModel
class HistoryViewModel @Inject constructor(
    private val historyRepository: HistoryRepository
) : ViewModel() {

    /**
     * Starts at ALL, so the first collection is getAllRecords.
     */
    private val _currentFilter = MutableStateFlow(PhotoAIType.ALL)
    val currentFilter: StateFlow<PhotoAIType> = _currentFilter.asStateFlow()

    private val _isRefreshing = MutableStateFlow(false)
    val isRefreshing: StateFlow<Boolean> = _isRefreshing.asStateFlow()

    /**
     * With Eagerly, collection starts at construction, and the list reads empty until the
     * repository's first emission.
     */
    val filteredRecords: StateFlow<List<HistoryRecord>> = _currentFilter
        .flatMapLatest { type ->
            if (type == PhotoAIType.ALL) historyRepository.getAllRecords()
            else historyRepository.getRecordsByType(type)
        }
        .stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    fun setFilter(type: PhotoAIType) {
        _currentFilter.value = type
    }

    fun refreshHistory() {
        // A call made while the flag is true returns without launching another refresh.
        if (_isRefreshing.value) return
        viewModelScope.launch {
            _isRefreshing.value = true
            try {
                historyRepository.refreshFromServer()
            } finally {
                _isRefreshing.value = false
            }
        }
    }

    fun deleteRecord(record: HistoryRecord) {
        viewModelScope.launch { historyRepository.deleteRecord(record) }
    }

    fun deleteAllRecords() {
        viewModelScope.launch { historyRepository.deleteAllRecords() }
    }
}
