package com.example.myapplication.util

/**
 * API 嚴重錯誤（例如網路錯誤或解析錯誤）
 */
class ApiErrorException(
    val exception: Throwable
) : Exception(exception.message, exception)
