/*
 * Wraps a decoded response whose data stays raw JSON for later typed parsing.
 */
package com.evnonix.sdk.model

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/**
 * Every field defaults to null, so JSON missing any key still decodes.
 */
@Serializable
public data class TwddRawResponse(
    public val code: String? = null,
    public val message: String? = null,
    public val data: JsonElement? = null,
) {
    // A code of "0" marks a successful response.
    public fun isSuccess(): Boolean = code == "0"
}
