package com.example.myapplication.models.order

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

// 해약 정책 세부내용
@Serializable
data class CancellationPolicy(
    @SerialName("Title") val title: String = "",
    @SerialName("Description") val description: String = ""
)
