/*
 * Stand-in for the Zendesk SDK's HeaderInterceptor (the SDK is not served by Maven): sets each
 * named header on every request, with the value its function gives at that moment.
 */
package zendesk.okhttp

import okhttp3.Interceptor
import okhttp3.Response

class HeaderInterceptor(private val headers: Set<Pair<String, () -> String>>) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request().newBuilder()
        for ((name, value) in headers) {
            request.header(name, value())
        }
        return chain.proceed(request.build())
    }
}
