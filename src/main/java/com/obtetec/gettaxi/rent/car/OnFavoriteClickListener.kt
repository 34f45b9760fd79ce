/*
 * Callback for favourite toggles: the implementer gets the car, its list position and its prior
 * state, and reports the result through onComplete.
 */
package com.obtetec.gettaxi.rent.car

import com.example.myapplication.models.car.CarDetail

interface OnFavoriteClickListener {
    /**
     * 當收藏/取消收藏按鈕被點擊時調用
     * @param car 車輛詳細信息
     * @param position 車輛在列表中的位置
     * @param previousIsFavorite 之前的收藏狀態
     * @param onComplete 完成回調
     */
    fun onFavoriteClick(car: CarDetail, position: Int, previousIsFavorite: Boolean, onComplete: (Boolean) -> Unit)
}
