/*
 * Turns typed input into navigation arguments and a returned Bundle back into typed output.
 */
package com.obtetec.util

import android.os.Bundle

abstract class FragmentResultContract<I, O> {
    abstract fun parseRequest(input: I): Bundle
    abstract fun parseResult(bundle: Bundle?): O?
}
