/*
 * Returns its argument unchanged, typed as Any? in and out.
 */
package com.obtetec.util

internal object IdentityFunction : (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? {
        return p1
    }
}
