/*
 * Builds an AnalyticsKit by creating a new dependency graph from the given context, settings and
 * coroutine scope, then asking that graph for the kit.
 */
package zendesk.analyticskit.android

import android.content.Context
import kotlinx.coroutines.CoroutineScope
import zendesk.analyticskit.android.internal.di.DaggerAnalyticsKitComponent
import zendesk.analyticskit.android.model.AnalyticsSettings

internal object AnalyticsKitFactory {

    fun create(
        context: Context,
        analyticsSettings: AnalyticsSettings,
        coroutineScope: CoroutineScope
    ): AnalyticsKit {
        // Each call makes a fresh component, so scoped objects are never shared between kits made
        // by separate calls.
        return DaggerAnalyticsKitComponent.factory()
            .create(
                context,
                analyticsSettings,
                coroutineScope
            )
            .analyticsKit()
    }
}
