/*
 * Stand-in for the Zendesk SDK's DefaultMessagingFactory (the SDK is not served by Maven): a
 * Messaging whose events go through the SDK's MessagingEventDispatcher.
 */
package zendesk.messaging.android

import zendesk.android.events.ZendeskEvent
import zendesk.android.messaging.Messaging
import zendesk.android.messaging.MessagingFactory
import zendesk.conversationkit.android.ConversationKit
import zendesk.messaging.android.internal.events.MessagingEventDispatcher

class DefaultMessagingFactory : MessagingFactory {
    override fun create(conversationKit: ConversationKit, dispatchEvent: (ZendeskEvent) -> Unit): Messaging =
        Messaging(conversationKit, MessagingEventDispatcher(dispatchEvent, conversationKit))
}
