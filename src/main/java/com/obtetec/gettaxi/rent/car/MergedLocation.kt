package com.obtetec.gettaxi.rent.car

import com.example.myapplication.models.car.CarDetail

/**
 * 合併位置數據模型
 *
 * @property latitude 緯度
 * @property longitude 經度
 * @property totalStockCount 該區域所有車輛的庫存總和
 * @property allStocks 該區域內所有車輛
 */
internal data class MergedLocation(
    val latitude: Double,
    val longitude: Double,
    val totalStockCount: Int,
    val allStocks: List<CarDetail>
)
