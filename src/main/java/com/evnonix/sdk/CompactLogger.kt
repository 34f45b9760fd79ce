/*
 * A REQUEST line resets the request fields and starts a monotonic timer, and a RESPONSE line
 * records the status code. BODY START and BODY END bracket body text, which isResponse routes to
 * the request or response buffer. Only a BODY END after a response emits the summary through
 * sdkLog, so a response without a body block logs nothing. All fields persist across calls, so the
 * lines of one exchange must arrive in order.
 */
package com.evnonix.sdk

import io.ktor.client.plugins.logging.Logger
import kotlin.time.TimeMark
import kotlin.time.TimeSource

/**
 * Collects Ktor logging lines of one request/response pair and logs them as a single summary.
 */
class CompactLogger : Logger {
    /**
     * inBody is true only between the BODY markers. isResponse decides which buffer body lines go
     * to.
     */
    private var inBody = false
    private var isResponse = false
    private var startMark: TimeMark? = null
    private var url = ""
    private var method = ""
    private val reqBody = StringBuilder()
    private val resBody = StringBuilder()
    private var resCode = ""
    
    override fun log(message: String) {
        // One message may hold several lines, and each one advances the state separately.
        message.lines().forEach { processLine(it) }
    }
    
    private fun processLine(line: String) {
        when {
            line.startsWith("REQUEST: ") -> {
                url = line.removePrefix("REQUEST: ")
                method = ""
                reqBody.clear()
                startMark = TimeSource.Monotonic.markNow()
                inBody = false
                isResponse = false
            }
            // A METHOD line is taken only during the request phase.
            line.startsWith("METHOD: ") && !isResponse -> {
                method = line.removePrefix("METHOD: ")
            }
            line.startsWith("RESPONSE: ") -> {
                // Keeps the first word of the status, e.g. "RESPONSE: 200 OK" gives "200".
                resCode = line.removePrefix("RESPONSE: ").substringBefore(' ')
                resBody.clear()
                inBody = false
                isResponse = true
            }
            line == "BODY START" -> {
                inBody = true
            }
            line == "BODY END" -> {
                inBody = false
                if (isResponse) {
                    // Falls back to 0 when no REQUEST line started the timer.
                    val time = startMark?.elapsedNow()?.inWholeMilliseconds ?: 0L
                    val data = reqBody.toString().trim()
                    val resData = resBody.toString().trim()
                    val msg = buildString {
                        append("request:\n")
                        append("  url: $url\n")
                        // The method line is left out when the request had no body, e.g. a
                        // bodiless GET.
                        if (method.isNotEmpty() && data.isNotEmpty()) {
                            append("  $method: $data\n")
                        }
                        append("response:\n")
                        append("  code: $resCode\ttime: $time\n")
                        append("  data: $resData")
                    }
                    sdkLog("HttpConnection", msg)
                }
            }
            // Body lines are appended without separators, so a multi-line body ends up on one
            // line.
            inBody && !isResponse -> reqBody.append(line)
            inBody && isResponse -> resBody.append(line)
        }
    }
}
