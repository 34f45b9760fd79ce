/*
 * How long a conversation is expected to wait for an agent, as the wait-time banner receives it:
 * the estimate in seconds and the place in the queue, each absent when not known.
 */
package zendesk.conversationkit.android.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class WaitTimeData(
    @SerialName("estimated_wait_time")
    val estimatedWaitTime: Long? = null,
    @SerialName("queue_position")
    val queuePosition: Int? = null,
)
