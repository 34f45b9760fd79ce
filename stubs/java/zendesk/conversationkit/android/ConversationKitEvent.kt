/* Stand-in for the Zendesk ConversationKit's events (the SDK is not served by Maven). */
package zendesk.conversationkit.android

import zendesk.conversationkit.android.model.Conversation

sealed class ConversationKitEvent {
    data class ConnectionStatusChanged(val connectionStatus: ConnectionStatus) : ConversationKitEvent()
    data class SendMessageFailed(val cause: Throwable) : ConversationKitEvent()
    data class ConversationAddedSuccess(val conversation: Conversation) : ConversationKitEvent()
}

enum class ConnectionStatus {
    CONNECTED,
    DISCONNECTED,
}
