package com.example.myapplication.util

/**
 * API 失敗，但有 message
 */
class ApiFailException(
    val msg: String,
    val exception: Throwable? = null
) : Exception(msg, exception)
