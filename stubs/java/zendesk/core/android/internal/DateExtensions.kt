/* Stand-in for the Zendesk core SDK's date helper (the SDK is not served by Maven): a Date as Unix time in seconds. */
package zendesk.core.android.internal

import java.util.Date

fun Date.toUnixTimeStamp(): Long = time / 1000
