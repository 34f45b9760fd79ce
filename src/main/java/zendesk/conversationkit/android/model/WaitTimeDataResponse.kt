/*
 * Wraps WaitTimeData, which is read from and written to the serialized object's "data" key.
 */
package zendesk.conversationkit.android.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class WaitTimeDataResponse (
    @SerialName("data")
    val waitTimeData: WaitTimeData
)
