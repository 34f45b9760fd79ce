/*
 * Bundles two values of any type into a Pair from a suspending call.
 */
package com.obtetec.util

internal class PairCombiner {
    suspend operator fun invoke(a: Any?, b: Any?): Pair<Any?, Any?> {
        return Pair(a, b)
    }
}
