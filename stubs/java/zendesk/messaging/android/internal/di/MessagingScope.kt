/* Stand-in for the Zendesk messaging SDK's MessagingScope (the SDK is not served by Maven): one object per messaging graph. */
package zendesk.messaging.android.internal.di

import javax.inject.Scope

@Scope
@MustBeDocumented
@Retention(AnnotationRetention.RUNTIME)
annotation class MessagingScope
