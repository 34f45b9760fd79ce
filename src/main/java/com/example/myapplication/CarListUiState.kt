package com.example.myapplication

import com.example.myapplication.models.car.CarDetail

/**
 * 車輛列表的 UI 狀態快照。載入中 isLoading=true；
 * 成功後 items 有值、errorMessage 為 null；失敗則 isLoading=false、items 空、errorMessage 帶錯誤訊息。
 */
data class CarListUiState(
    val isLoading: Boolean = false,
    val items: List<CarDetail> = emptyList(),
    val errorMessage: String? = null
)
