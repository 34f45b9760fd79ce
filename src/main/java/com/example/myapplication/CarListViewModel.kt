/*
 * Runs a car search in the background and publishes each stage as a CarListUiState snapshot in one
 * MutableStateFlow. Each loadCars call first marks loading and clears the old error. When the
 * service returns, it replaces items and error together.
 */
package com.example.myapplication

import com.example.myapplication.models.filter.FilterSelected
import com.example.myapplication.service.CarService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import java.util.concurrent.atomic.AtomicInteger

/**
 * 車輛列表 ViewModel：loadCars 在背景執行，先設 isLoading，查詢完成後一次更新狀態。
 *
 * @property service 注入的車輛服務。
 */
class CarListViewModel(val service: CarService) {

    val _state = MutableStateFlow(CarListUiState())

    private val loadGeneration = AtomicInteger(0)

    /**
     * 觸發載入，結果寫入 [_state]。
     */
    fun loadCars(
        filterSelected: FilterSelected,
        token: String
    ) {
        // Every call starts a new, separate scope, so overlapping loads are not cancelled; only
        // the most recent call may set the state.
        val requestId = loadGeneration.incrementAndGet()
        CoroutineScope(Dispatchers.Default).launch {
            _state.update { if (loadGeneration.get() != requestId) it else it.copy(isLoading = true, errorMessage = null) }
            try {
                val result = service.searchCarsResult(filterSelected, token)
                // A null exception means success, so getOrThrow below cannot throw.
                val err = result.exceptionOrNull()
                _state.update { s ->
                    if (loadGeneration.get() != requestId)
                        s
                    else if (err == null)
                        s.copy(isLoading = false, items = result.getOrThrow(), errorMessage = null)
                    else
                        s.copy(isLoading = false, items = emptyList(), errorMessage = err.message)
                }
            } catch (t: Exception) {
                _state.update { if (loadGeneration.get() != requestId) it else it.copy(isLoading = false, items = emptyList(), errorMessage = "Unexpected error: ${t.message}") }
            }
        }
    }
}
