/*
 * Stand-in for the Zendesk messaging SDK's events (the SDK is not served by Maven): what happened
 * in messaging, each event with the details the SDK's own MessagingEventDispatcher gives it.
 */
package zendesk.android.events

import zendesk.messaging.android.internal.validation.ValidationError

/**
 * Each event is a plain data holder, built by the code that raises it. Unlike the Zendesk SDK,
 * whose ZendeskEvent also has an AuthenticationFailed case for a failed authenticated call, this
 * stub declares no such event, so a `when` over it never meets one.
 */
sealed class ZendeskEvent {
    data class ConnectionStatusChanged(val connectionStatus: ConnectionStatus) : ZendeskEvent()
    data class SendMessageFailed(val cause: Throwable) : ZendeskEvent()
    data class ConversationAdded(val conversationId: String) : ZendeskEvent()
    data class ConversationOpened(val id: String, val conversationId: String?, val timestamp: Long) : ZendeskEvent()
    data class MessagesShown(val id: String, val conversationId: String, val timestamp: Long, val messages: List<ZendeskMessage>) : ZendeskEvent()
    data class ConversationStarted(val id: String, val conversationId: String, val timestamp: Long) : ZendeskEvent()
    data class UnreadMessageCountChanged(val id: String, val timestamp: Long, val data: ConversationUnreadCountChange, val currentUnreadCount: Int) : ZendeskEvent()
    data class ProactiveMessageDisplayed(val id: String, val timestamp: Long, val data: ProactiveMessageDisplayedDetails) : ZendeskEvent()
    data class ProactiveMessageClicked(val id: String, val timestamp: Long, val data: ProactiveMessageClickedDetails) : ZendeskEvent()
    data class ConversationWithAgentRequested(val id: String, val timestamp: Long, val data: ConversationWithAgentRequestedDetails) : ZendeskEvent()
    data class ConversationServedByAgent(val id: String, val timestamp: Long, val data: ConversationServedByAgentDetails) : ZendeskEvent()
    data class FieldValidationFailed(val errors: List<ValidationError>) : ZendeskEvent()
    data class NewConversationButtonClicked(val id: String, val timestamp: Long, val data: NewConversationButtonClickedDetails) : ZendeskEvent()
    data class ConversationAgentAssigned(val id: String, val timestamp: Long, val data: ConversationAgentAssignedDetails) : ZendeskEvent()
    data class PostbackButtonClicked(val id: String, val timestamp: Long, val data: PostbackButtonClickedDetails) : ZendeskEvent()
    data class ConversationExtensionOpened(val id: String, val timestamp: Long, val data: ConversationExtensionOpenedDetails) : ZendeskEvent()
    data class ConversationExtensionDisplayed(val id: String, val timestamp: Long, val data: ConversationExtensionDisplayedDetails) : ZendeskEvent()
    data class MessagingOpened(val id: String, val timestamp: Long) : ZendeskEvent()
    data class MessagingClosed(val id: String, val timestamp: Long) : ZendeskEvent()
    data class ArticleClicked(val id: String, val timestamp: Long, val data: ArticleClickedDetails) : ZendeskEvent()
    data class ArticleBrowserClicked(val id: String, val timestamp: Long, val data: ArticleBrowserClickedDetails) : ZendeskEvent()
    data class NotificationDisplayed(val id: String, val timestamp: Long, val data: NotificationDisplayedDetails) : ZendeskEvent()
    data class NotificationOpened(val id: String, val timestamp: Long, val data: NotificationOpenedDetails) : ZendeskEvent()
}

/** Receives the SDK's events on the main thread. */
fun interface ZendeskEventListener {
    fun onEvent(event: ZendeskEvent)
}

enum class ConnectionStatus {
    CONNECTED,
    DISCONNECTED,
}
