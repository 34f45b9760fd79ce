/* Stand-in for the Zendesk SDK's MessagingFactory (the SDK is not served by Maven): makes the Messaging that Zendesk.initialize sets up. */
package zendesk.android.messaging

import zendesk.android.events.ZendeskEvent
import zendesk.conversationkit.android.ConversationKit

interface MessagingFactory {
    fun create(conversationKit: ConversationKit, dispatchEvent: (ZendeskEvent) -> Unit): Messaging
}
