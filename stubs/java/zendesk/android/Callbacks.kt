/* Stand-in for the Zendesk SDK's callbacks (the SDK is not served by Maven), called on the main thread. */
package zendesk.android

fun interface SuccessCallback<T> {
    fun onSuccess(value: T)
}

fun interface FailureCallback<E> {
    fun onFailure(error: E)
}
