/*
 * Stand-in for the Zendesk analytics kit's transfer objects (the SDK is not served by Maven): an
 * analytics event as it is sent, with its user action and value; the value's extra fields are
 * absent unless its kind has them.
 */
package zendesk.analyticskit.android.internal.model

import kotlinx.serialization.Serializable

@Serializable
data class AnalyticsEventDto(
    val buid: String,
    val suid: String,
    val uuid: String,
    val version: String,
    val channel: String,
    val timestamp: String,
    val language: String,
    val userAction: UserActionDto,
)

@Serializable
data class UserActionDto(
    val category: String,
    val action: String,
    val label: String,
    val value: ValueDto,
)

@Serializable
data class ValueDto(
    val message: String,
    val operatingSystemVersion: String,
    val channelName: String,
    val multiConvoEnabled: Boolean,
    val canUserCreateMoreConversations: Boolean,
    val canUserSeeConversationList: Boolean,
    val device: String,
    val userType: String,
    val source: String,
    val senderType: String? = null,
    val launchType: String? = null,
    val messageExtensionsCount: Int? = null,
    val elementChanged: String? = null,
    val exitAction: String? = null,
)
