/*
 * Declares the Dagger graph that yields AnalyticsKit. Its factory binds the context, settings and
 * coroutine scope as instances, so anything in the graph can inject them without a module
 * providing them.
 */
package zendesk.analyticskit.android.internal.di

import android.content.Context
import dagger.BindsInstance
import dagger.Component
import kotlinx.coroutines.CoroutineScope
import zendesk.analyticskit.android.AnalyticsKit
import zendesk.analyticskit.android.model.AnalyticsSettings

@AnalyticsKitScope
@Component
internal interface AnalyticsKitComponent {

    fun analyticsKit(): AnalyticsKit

    @Component.Factory
    interface Factory {
        fun create(
            @BindsInstance context: Context,
            @BindsInstance analyticsSettings: AnalyticsSettings,
            @BindsInstance coroutineScope: CoroutineScope
        ): AnalyticsKitComponent
    }
}
