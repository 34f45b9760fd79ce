/* Stand-in for the Zendesk core SDK's LocaleProvider (the SDK is not served by Maven): the locale the app runs in. */
package zendesk.core.ui.android.internal.local

import android.content.Context
import java.util.Locale
import javax.inject.Inject

class LocaleProvider @Inject constructor(private val context: Context) {
    fun getLocale(): Locale {
        val locales = context.resources.configuration.locales
        return if (locales.isEmpty) Locale.getDefault() else locales[0]
    }
}
