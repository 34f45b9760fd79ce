/*
 * Stand-in for the Zendesk ConversationKit (the SDK is not served by Maven). No Zendesk server is
 * reached: it keeps the conversations it creates or is asked to open, with the fields given for
 * them, and reports the connection status and each new conversation to its listeners.
 */
package zendesk.conversationkit.android

import java.util.UUID
import java.util.concurrent.CopyOnWriteArraySet
import zendesk.conversationkit.android.model.Conversation

fun interface ConversationKitEventListener {
    fun onEvent(event: ConversationKitEvent)
}

class ConversationKit {
    private val listeners = CopyOnWriteArraySet<ConversationKitEventListener>()
    private val conversations = LinkedHashMap<String, Conversation>()

    var connectionStatus = ConnectionStatus.DISCONNECTED
        private set

    fun addEventListener(listener: ConversationKitEventListener) {
        listeners.add(listener)
    }

    fun removeEventListener(listener: ConversationKitEventListener) {
        listeners.remove(listener)
    }

    private fun emit(event: ConversationKitEvent) {
        listeners.forEach { it.onEvent(event) }
    }

    fun setConnectionStatus(status: ConnectionStatus) {
        if (status != connectionStatus) {
            connectionStatus = status
            emit(ConversationKitEvent.ConnectionStatusChanged(status))
        }
    }

    @Synchronized
    fun createConversation(fields: Map<String, Any>): Conversation {
        val conversation = Conversation(UUID.randomUUID().toString().replace("-", ""), fields)
        conversations[conversation.id] = conversation
        emit(ConversationKitEvent.ConversationAddedSuccess(conversation))
        return conversation
    }

    /** The kept conversation with this id, taken in (it was made in an earlier run) when unknown. */
    @Synchronized
    fun openConversation(id: String, fields: Map<String, Any>): Conversation {
        val conversation = Conversation(id, (conversations[id]?.fields ?: emptyMap()) + fields)
        conversations[id] = conversation
        return conversation
    }

    @Synchronized
    fun getConversation(id: String): Conversation? = conversations[id]
}
