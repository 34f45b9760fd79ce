/*
 * Stand-in for the Zendesk SDK's Messaging (the SDK is not served by Maven). No conversation
 * screen is opened: showing messaging reports messaging opened, then the conversation opened
 * (an existing one kept by its id, or a new one, started as the user's first message would
 * start it: after the caller's turn of the main thread, with the conversation fields set by then),
 * through the SDK's own MessagingEventDispatcher. A new conversation that the help desk does not
 * take is not reported.
 */
package zendesk.android.messaging

import android.content.Context
import android.os.Handler
import android.os.Looper
import kotlin.concurrent.thread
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
            is MessagingScreen.NewConversation -> Handler(Looper.getMainLooper()).post {
                val fields = conversationFields
                thread {
                    runCatching { conversationKit.createConversation(fields) }.onSuccess {
                        dispatcher.handleConversationOpenedEvent(it.id)
                        dispatcher.handleConversationStartedEvent(it.id)
                    }
                }
            }
        }
    }
}
