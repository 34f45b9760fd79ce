/*
 * The user action an analytics event reports: its category, action and label, and the value
 * that describes it.
 */
package zendesk.analyticskit.android.model

import kotlinx.serialization.Serializable

@Serializable
data class UserAction(
    val category: String,
    val action: String,
    val label: String,
    val value: Value,
)
