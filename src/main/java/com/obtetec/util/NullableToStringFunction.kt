/*
 * Returns the argument's toString(), or null when the argument is null.
 */
package com.obtetec.util

internal object NullableToStringFunction : (Any?) -> String? {
    override fun invoke(p1: Any?): String? {
        return p1?.toString()
    }
}
