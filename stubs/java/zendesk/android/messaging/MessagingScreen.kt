/* Stand-in for the Zendesk SDK's MessagingScreen (the SDK is not served by Maven): which conversation to show, and what closing it does. */
package zendesk.android.messaging

sealed class MessagingScreen {
    data class Conversation(val conversationId: String, val exitAction: ExitAction) : MessagingScreen()
    data class NewConversation(val exitAction: ExitAction) : MessagingScreen()

    enum class ExitAction {
        Close,
    }
}
