/*
 * Rate-limits requests per component name with three checks: at least 5000 ms between starts of
 * the same component, at most one in-flight request per component, and at most two in flight
 * across all components. Callers pair startRequest with finishRequest, or use executeWithLimit,
 * which waits out the interval, starts, runs the block and finishes. Two concurrent maps hold the
 * shared state: in-flight counts and the time of each component's last start. A background loop
 * started on first use of the object prunes idle entries every 30 seconds until shutdown.
 */
package com.obrovan.utils

import android.util.Log
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * 网络请求限流器
 */
object NetworkRequestLimiter {
    
    private const val TAG = "NetworkRequestLimiter"
    private const val MIN_REQUEST_INTERVAL = 5000L // 5秒内最多1次请求
    private const val MAX_CONCURRENT_REQUESTS = 1 // 最多1个并发请求
    
    // 每个组件的请求计数
    private val requestCounts = ConcurrentHashMap<String, AtomicInteger>()
    /**
     * Holds the time of the last successful start, not the last finish, so the interval runs from
     * when a request began.
     */
    private val lastRequestTimes = ConcurrentHashMap<String, Long>()
    
    // 协程作用域
    private val monitorScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    
    /**
     * 检查是否可以发起请求
     */
    fun canMakeRequest(componentName: String): Boolean {
        // getOrPut leaves a zero counter behind even when the request is then refused; cleanup
        // later removes it once the component has been idle for over a minute.
        val currentCount = requestCounts.getOrPut(componentName) { AtomicInteger(0) }
        val lastRequestTime = lastRequestTimes[componentName] ?: 0L
        
        // A component never seen reads as time 0, so this difference is huge and the interval
        // check passes.
        val timeSinceLastRequest = System.currentTimeMillis() - lastRequestTime
        
        // 检查时间间隔
        if (timeSinceLastRequest < MIN_REQUEST_INTERVAL) {
            Log.w(TAG, "Request too frequent for $componentName, need to wait ${MIN_REQUEST_INTERVAL - timeSinceLastRequest}ms")
            return false
        }
        
        // 检查并发数量
        if (currentCount.get() >= MAX_CONCURRENT_REQUESTS) {
            Log.w(TAG, "Too many concurrent requests for $componentName: ${currentCount.get()}")
            return false
        }
        
        // 检查全局请求数量
        val totalRequests = requestCounts.values.sumOf { it.get() }
        // The global limit is derived from the per-component one: 1 * 2 = 2 requests in flight
        // across all components.
        if (totalRequests >= MAX_CONCURRENT_REQUESTS * 2) { // 全局最多2个并发
            Log.w(TAG, "Global request limit reached: $totalRequests")
            return false
        }
        
        return true
    }
    
    /**
     * 开始请求
     */
    @Synchronized
    fun startRequest(componentName: String): String? {
        if (!canMakeRequest(componentName)) {
            return null
        }
        
        val currentCount = requestCounts.getOrPut(componentName) { AtomicInteger(0) }
        val requestId = "${componentName}_${System.currentTimeMillis()}"
        
        currentCount.incrementAndGet()
        lastRequestTimes[componentName] = System.currentTimeMillis()
        
        return requestId
    }
    
    /**
     * 结束请求
     */
    fun finishRequest(componentName: String, requestId: String) {
        val currentCount = requestCounts[componentName]
        // A counter at zero, or a component already removed by reset or cleanup, makes this a
        // no-op, so the count does not go below zero.
        if (currentCount != null && currentCount.get() > 0) {
            currentCount.decrementAndGet()
        }
    }
    
    /**
     * 带限流的请求执行
     */
    suspend fun <T> executeWithLimit(
        componentName: String,
        block: suspend () -> T
    ): T? {
        // 等待请求间隔
        val waitTime = getWaitTime(componentName)
        // Only the interval is waited out here; startRequest can still refuse because of the
        // concurrency limits, in which case null is returned without retrying.
        if (waitTime > 0) {
            delay(waitTime)
        }
        
        val requestId = startRequest(componentName)
        if (requestId == null) {
            Log.w(TAG, "Request rejected for $componentName due to limits")
            return null
        }
        
        return try {
            val result = block()
            finishRequest(componentName, requestId)
            result
        } catch (e: Exception) {
            finishRequest(componentName, requestId)
            throw e
        }
    }
    
    /**
     * 获取等待时间（毫秒）
     */
    fun getWaitTime(componentName: String): Long {
        val lastRequestTime = lastRequestTimes[componentName] ?: 0L
        val timeSinceLastRequest = System.currentTimeMillis() - lastRequestTime
        
        return if (timeSinceLastRequest < MIN_REQUEST_INTERVAL) {
            // With the last start 2000 ms ago, the wait is 5000 - 2000 = 3000 ms.
            MIN_REQUEST_INTERVAL - timeSinceLastRequest
        } else {
            0L
        }
    }
    
    /**
     * 获取当前请求统计
     */
    fun getStats(): Map<String, Int> {
        return requestCounts.mapValues { it.value.get() }
    }
    
    /**
     * 重置组件的请求记录
     */
    fun resetComponent(componentName: String) {
        requestCounts.remove(componentName)
        lastRequestTimes.remove(componentName)
    }
    
    /**
     * 清理过期的请求记录
     */
    private fun cleanupExpiredRequests() {
        val currentTime = System.currentTimeMillis()
        val keysToRemove = mutableListOf<String>()
        
        // Keys are gathered first and removed afterwards, so the maps are not changed while being
        // iterated.
        lastRequestTimes.forEach { (key, lastRequestTime) ->
            // 如果超过1分钟没有新请求，清理记录
            if (currentTime - lastRequestTime > 60000L) {
                keysToRemove.add(key)
            }
        }
        
        keysToRemove.forEach { key ->
            val currentCount = requestCounts[key]
            // Only idle components with nothing in flight are dropped; a null counter fails this
            // test, so its time entry stays.
            if (currentCount?.get() == 0) {
                resetComponent(key)
            }
        }
    }
    
    /**
     * 启动清理定时器
     */
    private fun startCleanupTimer() {
        monitorScope.launch {
            while (true) {
                try {
                    delay(30000L) // 每30秒清理一次
                    cleanupExpiredRequests()
                } catch (e: CancellationException) {
                    // Rethrown so that cancelling monitorScope ends the loop instead of it being
                    // logged and repeated.
                    throw e
                } catch (e: Exception) {
                    Log.e(TAG, "Cleanup timer error", e)
                }
            }
        }
    }
    
    /**
     * 关闭请求限流器
     */
    fun shutdown() {
        // Cancelling the SupervisorJob ends the cleanup loop for good; the limiter still works
        // afterwards, but nothing prunes its maps.
        monitorScope.cancel()
        requestCounts.clear()
        lastRequestTimes.clear()
    }
    
    init {
        startCleanupTimer()
    }
}
