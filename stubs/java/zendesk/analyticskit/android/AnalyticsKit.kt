/*
 * Stand-in for the Zendesk analytics kit (the SDK is not served by Maven): made by the analytics
 * component from the context, settings and coroutine scope it is bound with, which it keeps.
 */
package zendesk.analyticskit.android

import android.content.Context
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import zendesk.analyticskit.android.model.AnalyticsSettings

class AnalyticsKit @Inject constructor(
    val context: Context,
    val analyticsSettings: AnalyticsSettings,
    val coroutineScope: CoroutineScope,
)
