package com.example.myapplication.models.location

import com.example.myapplication.models.common.Coordinate
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

// 대여소 이름, 주소, 위경도 정보
@Serializable
data class SimpleRentalLocation(
    @SerialName("Id") val id: Int = 0,
    @SerialName("Name") val name: String = "",
    @SerialName("Address") val address: String = "",
    @SerialName("Position") val position: Coordinate = Coordinate(0.0, 0.0),
    @SerialName("Fee") val fee: Int = 0,
)
