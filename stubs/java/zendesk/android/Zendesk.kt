/*
 * Stand-in for the Zendesk messaging SDK's entry point (the SDK is not served by Maven; its work
 * happens on Zendesk's servers). initialize keeps the channel key and builds messaging with the
 * factory; loginUser reads the user from the JWT's claims (a token that is no JWT with an
 * external_id fails); events reach the listeners on the main thread. Before initialize,
 * instance is an uninitialized Zendesk whose login fails.
 */
package zendesk.android

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Base64
import java.util.UUID
import java.util.concurrent.CopyOnWriteArraySet
import org.json.JSONObject
import zendesk.android.events.ZendeskEvent
import zendesk.android.events.ZendeskEventListener
import zendesk.android.messaging.Messaging
import zendesk.android.messaging.MessagingFactory
import zendesk.conversationkit.android.ConnectionStatus
import zendesk.conversationkit.android.ConversationKit
import zendesk.messaging.android.DefaultMessagingFactory

class Zendesk private constructor(
    val channelKey: String?,
    messagingFactory: MessagingFactory,
) {
    private val main = Handler(Looper.getMainLooper())
    private val listeners = CopyOnWriteArraySet<ZendeskEventListener>()
    private val conversationKit = ConversationKit()
    private var user: ZendeskUser? = null

    val messaging: Messaging = messagingFactory.create(conversationKit) { event -> dispatch(event) }

    private fun dispatch(event: ZendeskEvent) {
        main.post { listeners.forEach { it.onEvent(event) } }
    }

    fun addEventListener(listener: ZendeskEventListener) {
        listeners.add(listener)
    }

    fun removeEventListener(listener: ZendeskEventListener) {
        listeners.remove(listener)
    }

    fun loginUser(jwt: String, successCallback: SuccessCallback<ZendeskUser>, failureCallback: FailureCallback<Throwable>) {
        val result = runCatching {
            check(channelKey != null) { "Zendesk is not initialized" }
            val parts = jwt.split(".")
            require(parts.size == 3) { "the token is not a JWT" }
            val claims = JSONObject(String(Base64.decode(parts[1], Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP)))
            val externalId = claims.optString("external_id")
            require(externalId.isNotEmpty()) { "the JWT has no external_id" }
            ZendeskUser(UUID.nameUUIDFromBytes(externalId.toByteArray()).toString(), externalId)
        }
        main.post {
            result.onSuccess {
                user = it
                conversationKit.setConnectionStatus(ConnectionStatus.CONNECTED)
                successCallback.onSuccess(it)
            }.onFailure { failureCallback.onFailure(it) }
        }
    }

    companion object {
        private var initialized: Zendesk? = null
        private val uninitialized by lazy { Zendesk(null, DefaultMessagingFactory()) }

        @JvmStatic
        val instance: Zendesk
            get() = initialized ?: uninitialized

        @JvmStatic
        fun initialize(
            context: Context,
            channelKey: String,
            successCallback: SuccessCallback<Zendesk>,
            failureCallback: FailureCallback<Throwable>,
            messagingFactory: MessagingFactory,
        ) {
            val main = Handler(Looper.getMainLooper())
            if (channelKey.isBlank()) {
                main.post { failureCallback.onFailure(IllegalArgumentException("the channel key is empty")) }
                return
            }
            val zendesk = Zendesk(channelKey, messagingFactory)
            initialized = zendesk
            main.post { successCallback.onSuccess(zendesk) }
        }
    }
}
