/* Stand-in for the Zendesk messaging SDK's event details (the SDK is not served by Maven). */
package zendesk.android.events

data class ProactiveMessageDisplayedDetails(val proactiveMessageId: Int, val campaignId: String)
data class ProactiveMessageClickedDetails(val proactiveMessageId: Int, val campaignId: String)
data class ConversationWithAgentRequestedDetails(val conversationId: String)
data class ConversationServedByAgentDetails(val conversationId: String)
data class NewConversationButtonClickedDetails(val conversationId: String?)
data class ConversationAgentAssignedDetails(val conversationId: String)
data class PostbackButtonClickedDetails(val conversationId: String, val actionName: String)
data class ConversationExtensionOpenedDetails(val conversationId: String, val url: String)
data class ConversationExtensionDisplayedDetails(val conversationId: String, val url: String)
data class ArticleClickedDetails(val articleId: Long, val articleTitle: String)
data class ArticleBrowserClickedDetails(val url: String)
data class NotificationDisplayedDetails(val conversationId: String, val messageReceivedTimestamp: Double)
data class NotificationOpenedDetails(val conversationId: String)
data class ConversationUnreadCountChange(val conversationId: String, val unreadCount: Int)
data class ZendeskMessage(val id: String, val conversationId: String, val text: String?)
