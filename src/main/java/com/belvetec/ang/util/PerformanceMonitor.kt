/*
 * Builds a plain-text report that compares averaged timing samples from the "direct" and "mmkv"
 * modes, held in an in-memory history list. The report groups samples by mode, averages each phase
 * time and the success share, and derives a percentage change of total time relative to the mmkv
 * average. A label and a recommendation tier are then chosen from that percentage. The timer,
 * record, measure and test entry points shown do no timing or storing.
 */
package com.belvetec.ang.util

import android.content.Context
import java.util.concurrent.ConcurrentHashMap

/**
 * Performance Monitor for comparing MMKV vs Direct mode performance
 */
object PerformanceMonitor {
    
    const val TAG = "PerformanceMonitor"
    
    /**
     * Times are reported with an "ms" suffix. Only mode values "direct" and "mmkv" are counted by
     * the report, and configSize is not read by it.
     */
    data class Metrics(
        val configGenerationTime: Long = 0,
        val mmkvWriteTime: Long = 0,
        val mmkvReadTime: Long = 0,
        val coreStartTime: Long = 0,
        val totalTime: Long = 0,
        val mode: String = "unknown",
        val success: Boolean = false,
        val configSize: Int = 0
    )
    
    /**
     * A plain list, read by getComparisonReport and emptied by clear.
     */
    private val metricsHistory = mutableListOf<Metrics>()
    private val currentMetrics = ConcurrentHashMap<String, Long>()
    
    /**
     * Runs the block and returns its result
     */
    fun <T> measure(name: String, block: () -> T): T {
        return block()
    }
    
    /**
     * No-op
     */
    fun startTimer(name: String) {
    }
    
    /**
     * No-op; always returns 0
     */
    fun endTimer(name: String): Long {
        return 0
    }
    
    /**
     * No-op; metrics are not stored
     */
    fun recordMetrics(metrics: Metrics) {
    }
    
    /**
     * Get performance comparison report
     */
    fun getComparisonReport(): String {
        if (metricsHistory.isEmpty()) {
            return "No performance data available"
        }
        
        // Samples with any other mode string fall into neither group and are ignored.
        val directMetrics = metricsHistory.filter { it.mode == "direct" }
        val mmkvMetrics = metricsHistory.filter { it.mode == "mmkv" }
        
        // Both groups must be non-empty, so the averages and the divisions by group size below
        // always have samples.
        if (directMetrics.isEmpty() || mmkvMetrics.isEmpty()) {
            return "Insufficient data for comparison (need both direct and mmkv mode data)"
        }
        
        val avgDirectTotal = directMetrics.map { it.totalTime }.average()
        val avgDirectConfig = directMetrics.map { it.configGenerationTime }.average()
        val avgDirectCore = directMetrics.map { it.coreStartTime }.average()
        // Percentage of successful samples, e.g. 3 of 4 succeeded gives 75.0.
        val avgDirectSuccess = directMetrics.count { it.success } * 100.0 / directMetrics.size
        
        val avgMmkvTotal = mmkvMetrics.map { it.totalTime }.average()
        val avgMmkvConfig = mmkvMetrics.map { it.configGenerationTime }.average()
        val avgMmkvWrite = mmkvMetrics.map { it.mmkvWriteTime }.average()
        val avgMmkvRead = mmkvMetrics.map { it.mmkvReadTime }.average()
        val avgMmkvCore = mmkvMetrics.map { it.coreStartTime }.average()
        val avgMmkvSuccess = mmkvMetrics.count { it.success } * 100.0 / mmkvMetrics.size
        
        // The change is relative to the mmkv average: mmkv 200 and direct 150 give
        // (200-150)/200*100 = 25.0. If both averages are 0 the result is NaN, which fails every
        // comparison below.
        val improvement = (avgMmkvTotal - avgDirectTotal) / avgMmkvTotal * 100
        
        return buildString {
            appendLine("=== Performance Comparison Report ===")
            appendLine()
            appendLine("Direct Mode (${directMetrics.size} samples):")
            // toLong truncates the average, so 149.9 prints as 149.
            appendLine("  Average Total Time: ${avgDirectTotal.toLong()}ms")
            appendLine("  Average Config Generation: ${avgDirectConfig.toLong()}ms")
            appendLine("  Average Core Start: ${avgDirectCore.toLong()}ms")
            // String.format uses the default locale, so the decimal separator may differ by
            // device.
            appendLine("  Success Rate: ${String.format("%.1f", avgDirectSuccess)}%")
            appendLine()
            appendLine("MMKV Mode (${mmkvMetrics.size} samples):")
            appendLine("  Average Total Time: ${avgMmkvTotal.toLong()}ms")
            appendLine("  Average Config Generation: ${avgMmkvConfig.toLong()}ms")
            appendLine("  Average MMKV Write: ${avgMmkvWrite.toLong()}ms")
            appendLine("  Average MMKV Read: ${avgMmkvRead.toLong()}ms")
            appendLine("  Average Core Start: ${avgMmkvCore.toLong()}ms")
            appendLine("  Success Rate: ${String.format("%.1f", avgMmkvSuccess)}%")
            appendLine()
            appendLine("=== Performance Improvement ===")
            appendLine("Total Time Reduction: ${String.format("%.1f", improvement)}%")
            // Sums only the mmkv write and read averages; direct mode has no such phases.
            appendLine("I/O Time Saved: ${(avgMmkvWrite + avgMmkvRead).toLong()}ms per connection")
            // abs drops the sign, which is carried by the FASTER/SLOWER word instead; an
            // improvement of exactly 0 prints SLOWER.
            appendLine("Direct Mode is ${if (improvement > 0) "FASTER" else "SLOWER"} by ${kotlin.math.abs(improvement).toLong()}%")
            appendLine()
            appendLine("=== Recommendations ===")
            // Tiers are above 20 percent, above 0 percent, and everything else; the 25.0 example
            // lands in the first tier.
            if (improvement > 20) {
                appendLine("✅ Direct mode shows significant performance improvement")
                appendLine("✅ Recommended for production use")
            } else if (improvement > 0) {
                appendLine("✅ Direct mode shows moderate performance improvement")
                appendLine("⚠️ Consider enabling for frequently changing configurations")
            } else {
                appendLine("⚠️ Direct mode shows no significant improvement")
                appendLine("⚠️ May keep MMKV mode for stability")
            }
        }
    }
    
    /**
     * Clear metrics history
     */
    fun clear() {
        // Both stores are emptied, so the next report returns the no-data message.
        metricsHistory.clear()
        currentMetrics.clear()
    }
    
    /**
     * No-op
     */
    fun runPerformanceTest(context: Context) {
    }
}
