/*
 * Carries a DomainError as an Exception, reusing its message and cause.
 */
package com.example.myapplication.util

class DomainException(val domainError: DomainError) : Exception(domainError.message, domainError.cause)
