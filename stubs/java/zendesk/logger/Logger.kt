/* Stand-in for the Zendesk SDK's Logger (the SDK is not served by Maven): writes to Logcat. */
package zendesk.logger

import android.util.Log

object Logger {
    @JvmStatic
    fun i(tag: String, message: String) {
        Log.i(tag, message)
    }
}
