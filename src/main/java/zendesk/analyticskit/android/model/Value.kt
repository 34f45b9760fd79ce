/*
 * The value of a user action: the fields every analytics event shares (system, channel,
 * conversation abilities, device, user type and source) and the kind of value with its own extra
 * fields.
 */
package zendesk.analyticskit.android.model

import kotlinx.serialization.Serializable

@Serializable
data class Value(
    val operatingSystemVersion: String,
    val channelName: String,
    val multiConvoEnabled: Boolean,
    val canUserCreateMoreConversations: Boolean,
    val canUserSeeConversationList: Boolean,
    val device: String,
    val userType: String,
    val source: String,
    val valueType: AnalyticsValueType,
)
