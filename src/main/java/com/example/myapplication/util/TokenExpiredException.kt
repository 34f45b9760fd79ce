package com.example.myapplication.util

class TokenExpiredException(
    message: String = "Token expired (HTTP 401)",
    cause: Throwable? = null
) : Exception(message, cause)
