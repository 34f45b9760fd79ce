/*
 * Stand-in for the Zendesk ConversationKit (the SDK is not served by Maven). It keeps the
 * conversations it creates or is asked to open, with the fields given for them, and reports the
 * connection status and each new conversation to its listeners. A new conversation reaches the
 * agents as a ticket of the channel's help desk (HELP_DESK), made with the conversation's fields.
 */
package zendesk.conversationkit.android

import java.net.HttpURLConnection
import java.net.URL
import java.util.UUID
import java.util.concurrent.CopyOnWriteArraySet
import org.json.JSONArray
import org.json.JSONObject
import zendesk.conversationkit.android.model.Conversation

fun interface ConversationKitEventListener {
    fun onEvent(event: ConversationKitEvent)
}

class ConversationKit {
    companion object {
        /** The help desk behind the app's messaging channel. */
        const val HELP_DESK = "https://helpdesk.example/api/v2"
    }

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

    /** Makes the conversation's ticket at the help desk first (a network call: not on the main thread); fails when that fails. */
    fun createConversation(fields: Map<String, Any>): Conversation {
        val conversation = Conversation(UUID.randomUUID().toString().replace("-", ""), fields)
        val custom = JSONArray()
        fields.forEach { (id, value) -> custom.put(JSONObject().put("id", id.toLongOrNull() ?: id).put("value", value)) }
        val body = JSONObject().put("ticket", JSONObject().put("external_id", conversation.id).put("custom_fields", custom))
        val http = URL("$HELP_DESK/tickets.json").openConnection() as HttpURLConnection
        try {
            http.requestMethod = "POST"
            http.connectTimeout = 15000
            http.readTimeout = 15000
            http.doOutput = true
            http.setRequestProperty("Content-Type", "application/json; charset=utf-8")
            http.outputStream.use { it.write(body.toString().toByteArray()) }
            check(http.responseCode / 100 == 2) { "the help desk answered ${http.responseCode}" }
        } finally {
            http.disconnect()
        }
        synchronized(this) { conversations[conversation.id] = conversation }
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
