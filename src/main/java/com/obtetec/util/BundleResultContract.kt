/*
 * Passes a Bundle through unchanged both ways, replacing a null request with an empty Bundle.
 */
package com.obtetec.util

import android.os.Bundle
import androidx.core.os.bundleOf

class BundleResultContract : FragmentResultContract<Bundle?, Bundle>() {
    override fun parseRequest(input: Bundle?): Bundle = input ?: bundleOf()

    override fun parseResult(bundle: Bundle?): Bundle? = bundle
}
