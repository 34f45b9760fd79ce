/*
 * Immutable Analytics Kit configuration: callers must give baseUrl and integrationId, which may be
 * null, while clientId and threshold have defaults.
 */
package zendesk.analyticskit.android.model

/**
 * Configuration settings for the Analytics Kit.
 *
 * @property baseUrl The base URL for the analytics API.
 * @property integrationId An optional identifier for the integration.
 * @property clientId The identifier of the client.
 * @property threshold The threshold value, 10 by default.
 */
data class AnalyticsSettings(
    val baseUrl: String,
    val integrationId: String?,
    val clientId: String = "YOUR_ANALYTICS_CLIENT_ID",
    val threshold: Int = 10,
) {
    /**
     * An empty companion lets extension functions be declared on AnalyticsSettings.Companion.
     */
    companion object
}
