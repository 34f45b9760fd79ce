/*
 * Turns ConversationKit callbacks and direct calls from the messaging UI into ZendeskEvent
 * objects, and hands each one to the injected dispatchEvent function, which is the only outlet for
 * every event. The constructor registers the ConversationKit listener right away, so forwarding
 * starts as soon as an instance exists. Each handle method only assembles an event and calls
 * dispatchEvent synchronously, and none keeps state. Most take an optional id and timestamp whose
 * defaults are evaluated on every call, giving a fresh random UUID and the current time unless the
 * caller passes them.
 */
package zendesk.messaging.android.internal.events

import java.util.Date
import java.util.UUID

import javax.inject.Inject

import zendesk.android.events.ArticleBrowserClickedDetails
import zendesk.android.events.ArticleClickedDetails
import zendesk.android.events.ConnectionStatus
import zendesk.android.events.ConversationAgentAssignedDetails
import zendesk.android.events.ConversationExtensionDisplayedDetails
import zendesk.android.events.ConversationExtensionOpenedDetails
import zendesk.android.events.ConversationServedByAgentDetails
import zendesk.android.events.ConversationUnreadCountChange
import zendesk.android.events.ConversationWithAgentRequestedDetails
import zendesk.android.events.NewConversationButtonClickedDetails
import zendesk.android.events.NotificationDisplayedDetails
import zendesk.android.events.NotificationOpenedDetails
import zendesk.android.events.PostbackButtonClickedDetails
import zendesk.android.events.ProactiveMessageClickedDetails
import zendesk.android.events.ProactiveMessageDisplayedDetails
import zendesk.android.events.ZendeskEvent
import zendesk.android.events.ZendeskMessage
import zendesk.conversationkit.android.ConversationKit
import zendesk.conversationkit.android.ConversationKitEvent
import zendesk.core.android.internal.toUnixTimeStamp
import zendesk.messaging.android.internal.di.MessagingScope
import zendesk.messaging.android.internal.validation.ValidationError

/**
 * @param dispatchEvent property that is invoked when an event is dispatched.
 * @param conversationKit used to observe events from ConversationKit (ie. ConnectionStatusChanged).
 */
@MessagingScope
internal class MessagingEventDispatcher @Inject constructor(
    val dispatchEvent: (ZendeskEvent) -> Unit,
    conversationKit: ConversationKit
) {

    /**
     * Observes events coming from ConversationKit and dispatches the equivalent Messaging events.
     */
    init {
        // Only three ConversationKit event types are forwarded, and all others fall into the empty
        // else branch. The connection status is mapped by enum constant name, so valueOf throws
        // IllegalArgumentException if ConversationKit ever reports a name that ConnectionStatus
        // lacks.
        conversationKit.addEventListener { event ->
            when (event) {
                is ConversationKitEvent.ConnectionStatusChanged ->
                    dispatchEvent(
                        ZendeskEvent.ConnectionStatusChanged(ConnectionStatus.valueOf(event.connectionStatus.name))
                    )
                is ConversationKitEvent.SendMessageFailed ->
                    dispatchEvent(
                        ZendeskEvent.SendMessageFailed(event.cause)
                    )
                is ConversationKitEvent.ConversationAddedSuccess ->
                    dispatchEvent(ZendeskEvent.ConversationAdded(event.conversation.id))

                else -> { }
            }
        }
    }

    /**
     * conversationId is nullable here, unlike the other handlers, so an opened event can go out
     * before any conversation exists. Note that ConversationOpened takes id, conversationId and
     * timestamp in that order.
     */
    internal fun handleConversationOpenedEvent(
        conversationId: String?,
        timestamp: Long = Date().toUnixTimeStamp(),
        id: String = UUID.randomUUID().toString(),
    ) {
        dispatchEvent(ZendeskEvent.ConversationOpened(id, conversationId, timestamp))
    }

    /**
     * The required conversationId and messages come after parameters with defaults, so Kotlin
     * callers must pass them by name unless they supply id and timestamp too. The message list is
     * forwarded unchanged.
     */
    internal fun handleMessagesShownEvent(
        id: String = UUID.randomUUID().toString(),
        timestamp: Long = Date().toUnixTimeStamp(),
        conversationId: String,
        messages: List<ZendeskMessage>,
    ) {
        dispatchEvent(ZendeskEvent.MessagesShown(id, conversationId, timestamp, messages))
    }

    /**
     * Same shape as the opened event, but conversationId is required, so a started event always
     * names a conversation.
     */
    internal fun handleConversationStartedEvent(
        conversationId: String,
        timestamp: Long = Date().toUnixTimeStamp(),
        id: String = UUID.randomUUID().toString(),
    ) {
        dispatchEvent(ZendeskEvent.ConversationStarted(id, conversationId, timestamp))
    }

    /**
     * The change details and the current unread count are forwarded as given. No arithmetic on the
     * count happens here.
     */
    internal fun handleUnreadMessageCountChanged(
        id: String = UUID.randomUUID().toString(),
        timestamp: Long = Date().toUnixTimeStamp(),
        data: ConversationUnreadCountChange,
        currentUnreadCount: Int
    ) {
        dispatchEvent(ZendeskEvent.UnreadMessageCountChanged(id, timestamp, data, currentUnreadCount))
    }

    /**
     * The proactive message id and campaign id are packed into ProactiveMessageDisplayedDetails,
     * and the event's own id and timestamp stay separate from them.
     */
    internal fun handleProactiveMessageDisplayedEvent(
        id: String = UUID.randomUUID().toString(),
        timestamp: Long = Date().toUnixTimeStamp(),
        proactiveMessageId: Int,
        campaignId: String
    ) {
        dispatchEvent(ZendeskEvent.ProactiveMessageDisplayed(
            id,
            timestamp,
            ProactiveMessageDisplayedDetails(
                proactiveMessageId = proactiveMessageId,
                campaignId = campaignId
            )
        ))
    }

    /**
     * Builds details of the same shape as the displayed event, but wraps them in
     * ProactiveMessageClicked so the two can be told apart.
     */
    internal fun handleProactiveMessageClickedEvent(
        id: String = UUID.randomUUID().toString(),
        timestamp: Long = Date().toUnixTimeStamp(),
        proactiveMessageId: Int,
        campaignId: String
    ) {
        dispatchEvent(ZendeskEvent.ProactiveMessageClicked(
            id,
            timestamp,
            ProactiveMessageClickedDetails(
                proactiveMessageId = proactiveMessageId,
                campaignId = campaignId
            )
        ))
    }

    /**
     * Wraps only the conversation id. Compare handleConversationAgentAssignedEvent, which uses the
     * same details shape for the later assignment step.
     */
    internal fun handleConversationWithAgentRequestedEvent(
        id: String = UUID.randomUUID().toString(),
        timestamp: Long = Date().toUnixTimeStamp(),
        conversationId: String
    ) {
        dispatchEvent(ZendeskEvent.ConversationWithAgentRequested(
            id,
            timestamp,
            ConversationWithAgentRequestedDetails(
                conversationId = conversationId
            )
        ))
    }

    /**
     * Unlike most handlers, this takes a ready-built details object and passes it through, so the
     * caller decides its contents.
     */
    internal fun handleConversationServedByAgent(
        id: String = UUID.randomUUID().toString(),
        timestamp: Long = Date().toUnixTimeStamp(),
        data: ConversationServedByAgentDetails
    ) {
        dispatchEvent(ZendeskEvent.ConversationServedByAgent(id, timestamp, data))
    }

    /**
     * Has no id or timestamp because FieldValidationFailed carries only the list of validation
     * errors. An empty list is still dispatched as an event.
     */
    fun handleFieldValidationFailedEvent(result: List<ValidationError>) {
        dispatchEvent(ZendeskEvent.FieldValidationFailed(result))
    }

    /**
     * Passes the caller-built details object straight through, like
     * handleConversationServedByAgent.
     */
    internal fun handleNewConversationButtonClicked(
        id: String = UUID.randomUUID().toString(),
        timestamp: Long = Date().toUnixTimeStamp(),
        data: NewConversationButtonClickedDetails
    ) {
        dispatchEvent(ZendeskEvent.NewConversationButtonClicked(id, timestamp, data))
    }

    /**
     * Emits ConversationAgentAssigned with details that hold only the conversation id.
     */
    internal fun handleConversationAgentAssignedEvent(
        id: String = UUID.randomUUID().toString(),
        timestamp: Long = Date().toUnixTimeStamp(),
        conversationId: String
    ) {
        dispatchEvent(ZendeskEvent.ConversationAgentAssigned(
            id,
            timestamp,
            ConversationAgentAssignedDetails(
                conversationId = conversationId
            )
        ))
    }

    /**
     * Records which conversation the postback came from, together with the button's action name,
     * both passed unchanged.
     */
    internal fun handlePostbackButtonClickedEvent(
        id: String = UUID.randomUUID().toString(),
        timestamp: Long = Date().toUnixTimeStamp(),
        conversationId: String,
        actionName: String
    ) {
        dispatchEvent(ZendeskEvent.PostbackButtonClicked(
            id,
            timestamp,
            PostbackButtonClickedDetails(
                conversationId = conversationId,
                actionName = actionName
            )
        ))
    }

    /**
     * Conversation id and extension url go into ConversationExtensionOpenedDetails. The displayed
     * variant below builds the same pair for a different event type.
     */
    internal fun handleConversationExtensionOpenedEvent(
        id: String = UUID.randomUUID().toString(),
        timestamp: Long = Date().toUnixTimeStamp(),
        conversationId: String,
        url: String
    ) {
        dispatchEvent(ZendeskEvent.ConversationExtensionOpened(
            id,
            timestamp,
            ConversationExtensionOpenedDetails(
                conversationId = conversationId,
                url = url
            )
        ))
    }

    /**
     * Same inputs as the opened variant, but the event emitted is ConversationExtensionDisplayed.
     */
    internal fun handleConversationExtensionDisplayedEvent(
        id: String = UUID.randomUUID().toString(),
        timestamp: Long = Date().toUnixTimeStamp(),
        conversationId: String,
        url: String
    ) {
        dispatchEvent(ZendeskEvent.ConversationExtensionDisplayed(
            id,
            timestamp,
            ConversationExtensionDisplayedDetails(
                conversationId = conversationId,
                url = url
            )
        ))
    }

    /**
     * Carries no payload beyond the generated id and timestamp. It pairs with
     * handleMessagingClosedEvent.
     */
    internal fun handleMessagingOpenedEvent(
        id: String = UUID.randomUUID().toString(),
        timestamp: Long = Date().toUnixTimeStamp(),
    ) {
        dispatchEvent(ZendeskEvent.MessagingOpened(id, timestamp))
    }

    /**
     * Counterpart of handleMessagingOpenedEvent, also with no payload.
     */
    internal fun handleMessagingClosedEvent(
        id: String = UUID.randomUUID().toString(),
        timestamp: Long = Date().toUnixTimeStamp(),
    ) {
        dispatchEvent(ZendeskEvent.MessagingClosed(id, timestamp))
    }

     /**
      * Sends the numeric article id and its title for an article clicked inside messaging.
      */
     internal fun handleArticleClickedEvent(
        id: String = UUID.randomUUID().toString(),
        timestamp: Long = Date().toUnixTimeStamp(),
        articleId: Long,
        articleTitle: String
    ) {
        dispatchEvent(ZendeskEvent.ArticleClicked(
            id,
            timestamp,
            ArticleClickedDetails(
                articleId = articleId,
                articleTitle = articleTitle
            )
        ))
    }

     /**
      * The browser variant carries only the url, with no article id or title.
      */
     internal fun handleArticleClickedBrowserEvent(
        id: String = UUID.randomUUID().toString(),
        timestamp: Long = Date().toUnixTimeStamp(),
        url: String
    ) {
        dispatchEvent(ZendeskEvent.ArticleBrowserClicked(
            id,
            timestamp,
            ArticleBrowserClickedDetails(
                url = url
            )
        ))
    }

    /**
     * Required parameters come first here, so positional calls work. messageReceivedTimestamp is a
     * Double kept separate from the Long timestamp of the event itself.
     */
    internal fun handleNotificationDisplayedEvent(
        conversationId: String,
        messageReceivedTimestamp: Double,
        id: String = UUID.randomUUID().toString(),
        timestamp: Long = Date().toUnixTimeStamp(),
    ) {
        dispatchEvent(ZendeskEvent.NotificationDisplayed(
            id,
            timestamp,
            NotificationDisplayedDetails(
                conversationId = conversationId,
                messageReceivedTimestamp = messageReceivedTimestamp
            )
        ))
    }

    /**
     * Like the displayed notification event, but it carries only the conversation id and no
     * message time.
     */
    internal fun handleNotificationOpenedEvent(
        conversationId: String,
        id: String = UUID.randomUUID().toString(),
        timestamp: Long = Date().toUnixTimeStamp(),
    ) {
        dispatchEvent(ZendeskEvent.NotificationOpened(
            id,
            timestamp,
            NotificationOpenedDetails(
                conversationId = conversationId
            )
        ))
    }
}
