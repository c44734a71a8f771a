/*
 * Runs a suspending operation with retries and exponential backoff, and keeps per-operation
 * failure counts and last-failure times in two shared concurrent maps. executeWithRetry records
 * each failure, waits the time calculateDelay returns, and clears both records on success.
 * getFailureStats, getAllStats and shouldCircuitBreak read those maps, and cleanupExpiredRecords
 * removes entries whose last failure is over thirty minutes old. executeWithRetry never consults
 * shouldCircuitBreak itself.
 */
package com.obrovan.net

import android.util.Log
import java.net.SocketException
import java.net.UnknownHostException
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger
import javax.net.ssl.SSLException
import kotlin.math.pow
import kotlinx.coroutines.delay

object NetworkRetryHandler {

    private const val TAG = "NetworkRetryHandler"

    private const val MAX_RETRY_COUNT = 3

    private const val BASE_DELAY_MS = 1000L

    private const val MAX_DELAY_MS = 10000L

    private const val EXPONENTIAL_BASE = 2.0

    /**
     * Counts build up across separate executeWithRetry calls for the same name. They clear only on
     * a success, on cleanup, or after a circuit-breaker cooldown.
     */
    private val failureCount = ConcurrentHashMap<String, AtomicInteger>()
    private val lastFailureTime = ConcurrentHashMap<String, Long>()

    sealed class RetryResult<T> {
        data class Success<T>(val data: T) : RetryResult<T>()
        data class Failure<T>(val error: Throwable, val attemptCount: Int) : RetryResult<T>()
    }

    suspend fun <T> executeWithRetry(
        operationName: String,
        maxRetries: Int = MAX_RETRY_COUNT,
        block: suspend () -> T
    ): RetryResult<T> {
        var lastError: Throwable? = null

        // With the default of 3 this makes up to four attempts (0 to 3). A negative maxRetries
        // gives an empty range.
        for (attempt in 0..maxRetries) {
            try {
                val result = block()

                resetFailureCount(operationName)
                return RetryResult.Success(result)

            } catch (e: Exception) {
                // Cancellation of the caller is no failure of the operation: it goes on up.
                if (e is CancellationException) throw e
                lastError = e
                recordFailure(operationName)

                Log.w(TAG, "$operationName failed on attempt ${attempt + 1}: ${e.message}")

                if (attempt < maxRetries) {

                    // For example, a SocketException on attempt 1 waits 2000 × 2¹ = 4000 ms, plus
                    // up to 400 ms of jitter.
                    val delay = calculateDelay(attempt, e)
                    try {
                        delay(delay)
                    } catch (ce: CancellationException) {

                        throw ce
                    }
                } else {

                    Log.e(TAG, "$operationName failed after ${maxRetries + 1} attempts")
                    return RetryResult.Failure(e, attempt + 1)
                }
            }
        }

        // Reached only when the range is empty, since every pass otherwise returns. lastError is
        // then null and attemptCount is zero or less.
        return RetryResult.Failure(lastError ?: Exception("Unknown error"), maxRetries + 1)
    }

    private fun calculateDelay(attempt: Int, error: Throwable): Long {

        val baseDelay = when (error) {
            is SocketException -> 2000L
            is SSLException -> 3000L
            is UnknownHostException -> 1000L
            else -> BASE_DELAY_MS
        }

        val delay = baseDelay * EXPONENTIAL_BASE.pow(attempt.toDouble())

        // Random jitter of up to 10% of the delay
        val jitterRatio = 0.1
        val jitter = (Math.random() * jitterRatio * delay).toLong()

        // The cap applies after jitter is added. An SSLException on attempt 2 (3000 × 4 = 12000
        // ms) waits exactly 10000 ms.
        return minOf(delay.toLong() + jitter, MAX_DELAY_MS)
    }

    private fun recordFailure(operationName: String) {
        failureCount.computeIfAbsent(operationName) { AtomicInteger(0) }
            .incrementAndGet()
        lastFailureTime[operationName] = System.currentTimeMillis()
    }

    private fun resetFailureCount(operationName: String) {
        failureCount.remove(operationName)
        lastFailureTime.remove(operationName)
    }

    fun cleanupExpiredRecords() {
        val now = System.currentTimeMillis()

        // 30 × 60 × 1000 = 1,800,000 ms, so only records older than thirty minutes are removed.
        val expiredKeys = lastFailureTime.filter { (_, timestamp) ->
            now - timestamp > 30 * 60 * 1000
        }.keys

        expiredKeys.forEach { key ->
            failureCount.remove(key)
            lastFailureTime.remove(key)
        }
    }

    fun getFailureStats(operationName: String): Pair<Int, Long?> {
        // An unknown name yields 0 and null.
        return (failureCount[operationName]?.get() ?: 0) to lastFailureTime[operationName]
    }

    fun getAllStats(): Map<String, Pair<Int, Long?>> {
        return failureCount.keys.associateWith { getFailureStats(it) }
    }

    fun shouldCircuitBreak(operationName: String, threshold: Int = 5): Boolean {
        val (count, lastTime) = getFailureStats(operationName)
        // The breaker stays open for five minutes after the latest failure once the count reaches
        // the threshold. After that the record is cleared, so counting starts again from zero.
        if (count >= threshold && lastTime != null) {

            val cooldown = 5 * 60 * 1000

            if (System.currentTimeMillis() - lastTime < cooldown) {
                Log.w(TAG, "Circuit breaker active for $operationName (failures: $count)")
                return true
            } else {

                resetFailureCount(operationName)
            }
        }
        return false
    }
}
