/* Stand-in for the Zendesk ConversationKit's Conversation (the SDK is not served by Maven): its id and conversation fields. */
package zendesk.conversationkit.android.model

data class Conversation(val id: String, val fields: Map<String, Any>)
