/* Stand-in for the Zendesk messaging SDK's ValidationError (the SDK is not served by Maven): a conversation field that failed a check. */
package zendesk.messaging.android.internal.validation

data class ValidationError(val fieldName: String, val reason: String)
