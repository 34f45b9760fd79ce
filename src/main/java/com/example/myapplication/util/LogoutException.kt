/*
 * Thrown when the server asks the user to sign in again (token expired); the rental screens catch
 * it and log out.
 */
package com.example.myapplication.util

class LogoutException(
    cause: String = "Token expired"
) : Exception(cause)
