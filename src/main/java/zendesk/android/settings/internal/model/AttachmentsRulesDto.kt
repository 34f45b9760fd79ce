/*
 * Carries attachment rules decoded by kotlinx.serialization: one required Boolean read from the
 * "multi_attachments" key.
 */
package zendesk.android.settings.internal.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal data class AttachmentsRulesDto(
    @SerialName("multi_attachments") val multiAttachments: Boolean,
)
