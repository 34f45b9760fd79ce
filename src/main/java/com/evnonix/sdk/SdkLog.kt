/*
 * Writes the SDK's log lines (CompactLogger's request/response summaries) to the Android log under
 * the given tag.
 */
package com.evnonix.sdk

import android.util.Log

internal fun sdkLog(tag: String, message: String) {
    Log.d(tag, message)
}
