/*
 * Keeps app-wide network counters and device memory readings in a singleton and samples them on
 * background coroutines. Callers report a request's start and then its success or failure under
 * the same id. A start stores a timestamp, a success turns it into an elapsed time kept per id,
 * and a failure only bumps a counter. startMonitoring launches a 10-second memory loop and a
 * 30-second snapshot loop, and both run while one volatile flag stays set. Reports combine the
 * newest snapshot with the live counters.
 */
package com.obrovan.utils

import android.app.ActivityManager
import android.content.Context
import android.util.Log
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object PerformanceMonitor {
    
    private const val TAG = "PerformanceMonitor"
    /**
     * At one snapshot every 30 seconds, 100 entries hold about the last 50 minutes.
     */
    private const val MAX_HISTORY_SIZE = 100
    
    // Network monitoring
    private val networkRequestCount = AtomicLong(0)
    private val networkFailureCount = AtomicLong(0)
    /**
     * Holds request id to start time in milliseconds; success and failure both remove the entry,
     * so its size is the pending count that getNetworkStats reports.
     */
    private val networkRequestTimes = ConcurrentHashMap<String, Long>()
    /**
     * Holds up to ten durations per request id, so a reused id adds samples instead of replacing
     * them.
     */
    private val networkResponseTimes = ConcurrentHashMap<String, MutableList<Long>>()
    
    // Memory monitoring
    private var memoryMonitoringJob: Job? = null
    private var performanceTrackingJob: Job? = null
    /**
     * Written by callers and read by both IO loops, so each loop sees stopMonitoring's change at
     * its next check.
     */
    @Volatile
    private var isMemoryMonitoringActive = false
    
    // Performance history for trend analysis
    private val performanceHistory = mutableListOf<PerformanceMetrics>()
    
    data class PerformanceMetrics(
        val timestamp: Long,
        val memoryUsageMB: Double,
        val availableMemoryMB: Double,
        val networkRequestCount: Long,
        val networkFailureCount: Long,
        val avgResponseTime: Double
    )
    
    /**
     * Reusing a pending id overwrites its start time and still adds one to the request count.
     */
    fun recordNetworkRequestStart(requestId: String) {
        networkRequestCount.incrementAndGet()
        networkRequestTimes[requestId] = System.currentTimeMillis()
    }
    
    fun recordNetworkRequestSuccess(requestId: String, responseTime: Long = 0) {
        // Removing before timing makes a second success for the same id, or one for an id never
        // started, record nothing.
        val startTime = networkRequestTimes.remove(requestId)
        if (startTime != null) {
            val actualResponseTime = System.currentTimeMillis() - startTime
            recordResponseTime(requestId, actualResponseTime)
        }
    }
    
    fun recordNetworkRequestFailure(requestId: String, error: String) {
        // The request count is left alone, so success rate works out as (requests − failures) /
        // requests.
        networkFailureCount.incrementAndGet()
        networkRequestTimes.remove(requestId)
    }
    
    private fun recordResponseTime(requestId: String, responseTime: Long) {
        // Work on a copy and store it back
        val responseTimes = networkResponseTimes.getOrPut(requestId) { mutableListOf() }.toMutableList()
        responseTimes.add(responseTime)
        // An 11th sample evicts the oldest, leaving the ten newest.
        if (responseTimes.size > 10) { // Keep only last 10 response times
            responseTimes.removeAt(0)
        }
        networkResponseTimes[requestId] = responseTimes
    }
    
    fun startMonitoring(context: Context) {
        startMemoryMonitoring(context)
        
        // Start performance tracking
        performanceTrackingJob?.cancel()
        performanceTrackingJob = GlobalScope.launch(Dispatchers.IO) {
            // This loop shares the flag set by startMemoryMonitoring, so it ends when
            // stopMonitoring clears it, or when a later start cancels it.
            while (isActive && isMemoryMonitoringActive) {
                try {
                    recordPerformanceSnapshot(context)
                    delay(30000) // Record every 30 seconds
                } catch (e: Exception) {
                    Log.e(TAG, "Error recording performance snapshot", e)
                }
            }
        }
    }
    
    private fun startMemoryMonitoring(context: Context) {
        // Without this guard a second startMonitoring would launch another memory loop, while the
        // tracking job is still replaced.
        if (isMemoryMonitoringActive) return
        
        isMemoryMonitoringActive = true
        memoryMonitoringJob = GlobalScope.launch(Dispatchers.IO) {
            while (isActive && isMemoryMonitoringActive) {
                try {
                    val memoryInfo = getCurrentMemoryUsage(context)
                    
                    // The second value is available memory in MB, so 80 MB available triggers the
                    // collection request; a failed reading gives 0.0 and triggers it too.
                    if (memoryInfo.second < 100) { // If available memory < 100MB
                        // Force garbage collection on main thread
                        withContext(Dispatchers.Main) {
                            System.gc()
                        }
                    }
                    
                    delay(10000) // Check every 10 seconds
                } catch (e: Exception) {
                    Log.e(TAG, "Error in memory monitoring", e)
                }
            }
        }
    }
    
    private fun recordPerformanceSnapshot(context: Context) {
        try {
            val memoryInfo = getCurrentMemoryUsage(context)
            val networkStats = getNetworkStats()
            
            val metrics = PerformanceMetrics(
                timestamp = System.currentTimeMillis(),
                memoryUsageMB = memoryInfo.first,
                availableMemoryMB = memoryInfo.second,
                networkRequestCount = networkRequestCount.get(),
                networkFailureCount = networkFailureCount.get(),
                avgResponseTime = networkStats["avg_response_time_ms"] as Double
            )
            
            // Both the snapshot loop and report readers reach this list from different threads, so
            // changes and reads lock it; past 100 entries the oldest is dropped.
            synchronized(performanceHistory) {
                performanceHistory.add(metrics)
                if (performanceHistory.size > MAX_HISTORY_SIZE) {
                    performanceHistory.removeAt(0)
                }
            }
            
            // Check for performance issues
            checkPerformanceThresholds(metrics)
            
        } catch (e: Exception) {
            Log.e(TAG, "Error recording performance snapshot", e)
        }
    }
    
    private fun checkPerformanceThresholds(metrics: PerformanceMetrics) {
        // Memory usage
        val memoryUsageMB = metrics.memoryUsageMB
        
        // Network performance
        val totalRequests = metrics.networkRequestCount
        val failedRequests = metrics.networkFailureCount
        // With 20 requests and 3 failures this gives 15.0; zero requests gives 0.0, avoiding a
        // division by zero.
        val failureRate = if (totalRequests > 0) (failedRequests * 100.0 / totalRequests) else 0.0
        
        // Response time
        val avgResponseTime = metrics.avgResponseTime
    }
    
    fun getCurrentMemoryUsage(context: Context): Pair<Double, Double> {
        return try {
            val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            val memoryInfo = ActivityManager.MemoryInfo()
            activityManager.getMemoryInfo(memoryInfo)
            
            // These are device-wide figures converted from bytes to MiB; totalMem of 4096 MiB with
            // availMem of 1024 MiB yields (3072.0, 1024.0).
            val usedMemory = (memoryInfo.totalMem - memoryInfo.availMem) / (1024.0 * 1024.0)
            val availableMemory = memoryInfo.availMem / (1024.0 * 1024.0)
            
            Pair(usedMemory, availableMemory)
        } catch (e: Exception) {
            Log.e(TAG, "Error getting memory usage", e)
            Pair(0.0, 0.0)
        }
    }
    
    fun getNetworkStats(): Map<String, Any> {
        val avgResponseTime = if (networkResponseTimes.isNotEmpty()) {
            // All samples are pooled across ids, so an id with ten samples weighs more than one
            // with a single sample.
            networkResponseTimes.values.flatten().average()
        } else {
            0.0
        }
        
        return mapOf(
            "total_requests" to networkRequestCount.get(),
            "failed_requests" to networkFailureCount.get(),
            "success_rate" to if (networkRequestCount.get() > 0) {
                ((networkRequestCount.get() - networkFailureCount.get()) * 100.0 / networkRequestCount.get())
            } else 0.0,
            "avg_response_time_ms" to avgResponseTime,
            "pending_requests" to networkRequestTimes.size
        )
    }
    
    fun getPerformanceReport(): Map<String, Any> {
        val latestMetrics = synchronized(performanceHistory) {
            performanceHistory.lastOrNull()
        }
        
        // Megabyte values are truncated to Int, and before the first snapshot both read 0.
        return mapOf(
            "current_memory_mb" to (latestMetrics?.memoryUsageMB ?: 0.0).toInt(),
            "available_memory_mb" to (latestMetrics?.availableMemoryMB ?: 0.0).toInt(),
            "network_stats" to getNetworkStats(),
            "monitoring_active" to isMemoryMonitoringActive,
            "history_size" to performanceHistory.size
        )
    }
    
    fun stopMonitoring() {
        // Clearing the flag lets startMemoryMonitoring's guard pass again, so the next
        // startMonitoring launches a fresh memory loop.
        isMemoryMonitoringActive = false
        memoryMonitoringJob?.cancel()
        memoryMonitoringJob = null
    }
}
