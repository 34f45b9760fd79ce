/*
 * The kinds of analytics value: the default one with only the shared fields, and the article,
 * conversation-extension, customized-API and messaging-screen kinds with their own fields.
 * toSerializedString writes a kind and its fields as JSON, the message an event carries.
 */
package zendesk.analyticskit.android.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

@Serializable
sealed class AnalyticsValueType {

    @Serializable
    @SerialName("default")
    object DefaultValueType : AnalyticsValueType()

    @Serializable
    @SerialName("article")
    data class ArticleValueType(val senderType: String) : AnalyticsValueType()

    @Serializable
    @SerialName("conversation_extension")
    data class ConversationExtensionValueType(val launchType: String, val size: Int) : AnalyticsValueType()

    @Serializable
    @SerialName("customized_api")
    data class CustomizedAPIValueType(val elementChanged: String) : AnalyticsValueType()

    @Serializable
    @SerialName("messaging_screen")
    data class MessagingScreenValueType(val exitAction: String) : AnalyticsValueType()
}

/** For example {"type":"article","senderType":"agent"}. */
fun AnalyticsValueType.toSerializedString(): String =
    Json.encodeToString(AnalyticsValueType.serializer(), this)
