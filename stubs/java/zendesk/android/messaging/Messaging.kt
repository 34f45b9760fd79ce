/*
 * Stand-in for the Zendesk SDK's Messaging (the SDK is not served by Maven). No conversation
 * screen is opened: showing messaging reports messaging opened, then the conversation opened
 * (an existing one kept by its id, or a new one created with the conversation fields set
 * before), through the SDK's own MessagingEventDispatcher.
 */
package zendesk.android.messaging

import android.content.Context
import zendesk.conversationkit.android.ConversationKit
import zendesk.messaging.android.internal.events.MessagingEventDispatcher

class Messaging internal constructor(
    private val conversationKit: ConversationKit,
    private val dispatcher: MessagingEventDispatcher,
) {
    private var conversationFields: Map<String, Any> = emptyMap()

    fun setConversationFields(fields: Map<String, Any>) {
        conversationFields = HashMap(fields)
    }

    /** No agent answers here, so no message is ever unread. */
    fun getUnreadMessageCount(): Int = 0

    fun showMessaging(context: Context, screen: MessagingScreen) {
        dispatcher.handleMessagingOpenedEvent()
        when (screen) {
            is MessagingScreen.Conversation -> {
                conversationKit.openConversation(screen.conversationId, conversationFields)
                dispatcher.handleConversationOpenedEvent(screen.conversationId)
            }
            is MessagingScreen.NewConversation -> {
                val conversation = conversationKit.createConversation(conversationFields)
                dispatcher.handleConversationOpenedEvent(conversation.id)
                dispatcher.handleConversationStartedEvent(conversation.id)
            }
        }
    }
}
