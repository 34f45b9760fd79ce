/*
 * Scope of the analytics kit's dependency graph: objects marked with it are made once per
 * AnalyticsKitComponent.
 */
package zendesk.analyticskit.android.internal.di

import javax.inject.Scope

@Scope
@MustBeDocumented
@Retention(AnnotationRetention.RUNTIME)
internal annotation class AnalyticsKitScope
