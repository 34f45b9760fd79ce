package zendesk.messaging.android.internal.conversationscreen.waittimebanner

/**
 * The different analytics events that can be triggered by the wait time banner.
 */
internal sealed interface WaitTimeBannerAnalyticsEvent {

    /**
     * Tracks that the conversation is queued for an agent.
     */
    data object TrackAgentQueued : WaitTimeBannerAnalyticsEvent

    /**
     * Tracks that an agent has been assigned to the conversation.
     */
    data object TrackAgentAssigned : WaitTimeBannerAnalyticsEvent
}
