/*
 * Produces randomized retry delays. For each attempt it computes an exponential ceiling capped at
 * maxDelay, then draws a delay uniformly below that ceiling, so repeated retries spread out
 * instead of firing in lockstep.
 */
package zendesk.messaging.android.internal.conversationscreen.waittimebanner

import kotlin.math.min
import kotlin.math.pow
import kotlin.random.Random

/**
 * An implementation of exponential backoff with full jitter.
 *
 * This exponential backoff algorithm follows the following logic:
 * ⁠--- exp_backoff = random(0, min(cap, base * 2 ** attempt))
 *
 * @param baseDelay The base delay used to calculate exponential backoff.
 * @param maxDelay The maximum delay cap.
 */
internal class ExponentialBackoffFullJitter(
    val baseDelay: Long,
    val maxDelay: Long
) {
    /**
     * Calculates exponential backoff according to the base delay, the max
     * value that we allow and the current attempt which is used to
     * calculate current value for exponential backoff.
     *
     * @return The next backoff delay time cap in milliseconds.
     */
    fun calculateExponentialBackoff(attempt: Int): Long {
        // The power is computed as a Double, so for a large attempt toLong saturates at
        // Long.MAX_VALUE instead of wrapping, and min then clamps it. Example with base 1000 and
        // max 30000: attempt 3 gives 8000, and attempt 5 gives 32000, clamped to 30000.
        return min(maxDelay, (baseDelay * 2.0.pow(attempt)).toLong())
    }

    /**
     * Calculates next exponential backoff delay (i.e jitter). This is the full jitter approach: the
     * base delay is multiplied by 2 for each attempt, then the jitter equation is
     * applied: `random_jitter_delay = random(0, exp_backoff_cap)`.
     *
     * @param attempt The attempt number used to calculate the delay of the current jitter.
     *
     * @return The next backoff delay time in milliseconds.
     */
    fun getBackoffTime(attempt: Int): Long {
        val expBackoffTime = calculateExponentialBackoff(attempt)

        // The upper bound is exclusive, so the result lies in [0, cap). Random.nextLong throws
        // IllegalArgumentException when the cap is 0 or less.
        return Random.nextLong(0, expBackoffTime)
    }
}
