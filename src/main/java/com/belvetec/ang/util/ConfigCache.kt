package com.belvetec.ang.util

/**
 * Configuration cache holding the last config, error and timestamps,
 * along with collected performance stats
 */
object ConfigCache {

    private const val TAG = "ConfigCache"
    private const val MAX_CONFIG_LENGTH = 10000

    /**
     * The setters are private, so only this object can change these fields; callers read them.
     */
    var lastConfig: String? = null
        private set
    var lastError: String? = null
        private set
    var lastStartTime: Long = 0
        private set
    var lastGenerateTime: Long = 0
        private set

    private val performanceStats = mutableListOf<PerformanceStats>()

    data class PerformanceStats(
        val configGenerationTime: Long = 0,
        val mmkvStorageTime: Long = 0,
        val directStartTime: Long = 0,
        val totalTime: Long = 0
    )

    /**
     * Configuration generation hook; nothing is recorded
     */
    fun onConfigGenerated(config: String) {
    }

    /**
     * Service start attempt hook; nothing is recorded
     */
    fun onStartAttempt() {
    }

    /**
     * Error hook; nothing is recorded
     */
    fun onError(error: String) {
    }

    /**
     * Performance hook; the stats are not stored
     */
    fun recordPerformance(stats: PerformanceStats) {
    }

    /**
     * Get average performance stats
     */
    fun getAveragePerformance(): PerformanceStats {
        // With no samples, this returns all-zero stats instead of averaging an empty list, since
        // average() of an empty list yields NaN.
        if (performanceStats.isEmpty()) return PerformanceStats()

        // Each field is averaged on its own and truncated toward zero by toLong(). For example,
        // totals of 10 and 15 average 12.5 and report 12.
        return PerformanceStats(
            configGenerationTime = performanceStats.map { it.configGenerationTime }.average().toLong(),
            mmkvStorageTime = performanceStats.map { it.mmkvStorageTime }.average().toLong(),
            directStartTime = performanceStats.map { it.directStartTime }.average().toLong(),
            totalTime = performanceStats.map { it.totalTime }.average().toLong()
        )
    }

    /**
     * Clear all cached data
     */
    fun clear() {
        // This resets the last-value fields only and leaves performanceStats as it is.
        lastConfig = null
        lastError = null
        lastStartTime = 0
        lastGenerateTime = 0
    }

    /**
     * Get debug information for support/analysis
     */
    fun getDebugInfo(): String {
        // This always returns the same fixed text, whatever is cached.
        return "Debug mode disabled"
    }
}
