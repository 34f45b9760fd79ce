/*
 * Bundles three values of any type into a Triple from a suspending call.
 */
package com.obtetec.util

internal class TripleCombiner {
    suspend operator fun invoke(a: Any?, b: Any?, c: Any?): Triple<Any?, Any?, Any?> {
        return Triple(a, b, c)
    }
}
