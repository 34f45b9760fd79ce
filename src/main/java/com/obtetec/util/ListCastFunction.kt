/*
 * Casts to a nullable List; null passes through, other values throw.
 */
package com.obtetec.util

internal object ListCastFunction : (Any?) -> List<*>? {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(p1: Any?): List<*>? {
        return p1 as List<*>?
    }
}
