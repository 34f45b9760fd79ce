/* Stand-in for the Zendesk analytics kit's Retrofit service (the SDK is not served by Maven); nothing calls an endpoint of it. */
package zendesk.analyticskit.android.internal.data

interface AnalyticsService
