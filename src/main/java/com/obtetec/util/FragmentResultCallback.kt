/*
 * Receives the contract-parsed result of a navigation request, which may be null.
 */
package com.obtetec.util

fun interface FragmentResultCallback<O> {
    fun onFragmentResult(result: O?)
}
