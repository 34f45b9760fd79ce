/*
 * Payment details a dispatch may carry under the Pay key; the app sends none (null), so the key
 * is left out of the body.
 */
package com.evnonix.sdk.model

import kotlinx.serialization.Serializable

@Serializable
class MtaxiPayInfo
