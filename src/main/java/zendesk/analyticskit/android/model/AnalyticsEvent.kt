package zendesk.analyticskit.android.model

import kotlinx.serialization.Serializable

/**
 * A data class representing an analytics event.
 *
 * This class contains the identifiers and metadata of an analytics event,
 * together with the user action it describes.
 *
 * @property buid The BUID of the event.
 * @property suid The SUID of the event.
 * @property uuid The UUID of the event.
 * @property version The version reported with the event.
 * @property channel The channel reported with the event.
 * @property timestamp The timestamp of the event.
 * @property language The language reported with the event.
 * @property userAction The user action associated with this event.
 */
@Serializable
data class AnalyticsEvent(
    val buid: String,
    val suid: String,
    val uuid: String,
    val version: String,
    val channel: String,
    val timestamp: String,
    val language: String,
    val userAction: UserAction,
)
