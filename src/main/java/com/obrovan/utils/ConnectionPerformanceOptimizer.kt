/*
 * Coordinates connection setup across coroutine dispatchers. It loads a config off the main thread
 * and hands it to a main-thread callback, runs UI, cleanup and preload steps in parallel while
 * timing them, and runs background cleanup tasks in sequence. Fire-and-forget work shares one
 * scope whose SupervisorJob keeps one failed child from cancelling the others, and cleanup cancels
 * those children.
 */
package com.obrovan.utils

import android.util.Log
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object ConnectionPerformanceOptimizer {
    
    private const val TAG = "ConnectionPerf"
    
    /**
     * Read by preWarmConnection and set by setOptimizationEnabled, so a change made on any thread
     * applies to later calls.
     */
    private val isOptimizationEnabled = AtomicBoolean(true)
    private val connectionScope = CoroutineScope(Dispatchers.Default + SupervisorJob())
    
    fun cleanup() {
        // Cancels the running tasks only; the scope stays open for later launches.
        connectionScope.coroutineContext.cancelChildren()
    }
    
    suspend fun optimizeV2RayStartup(
        configLoader: suspend () -> String,
        onConfigReady: (String) -> Unit
    ) {
        withContext(Dispatchers.IO) {
            try {
                val config = configLoader()

                
                // The loader runs on IO, but the callback is switched to the main thread.
                withContext(Dispatchers.Main) {
                    onConfigReady(config)
                }
            } catch (e: Exception) {
                // Cancellation is caught here too; logging and rethrowing keeps the caller's
                // failure or cancellation intact.
                Log.e(TAG, "V2Ray optimization failed", e)
                throw e
            }
        }
    }
    
    fun preWarmConnection(url: String) {
        if (!isOptimizationEnabled.get()) return
        
        // The launched job does no work with the url.
        connectionScope.launch(Dispatchers.IO) {
        }
    }
    
    suspend fun prepareConnectionOptimized(
        onPrepareUI: () -> Unit,
        onClearResources: suspend () -> Unit,
        onPreloadConfig: suspend () -> Unit
    ): Long = withContext(Dispatchers.Default) {
        val startTime = System.currentTimeMillis()
        
        try {
            // Waits for all three launches. If one throws, its siblings are cancelled and the
            // error reaches the catch. The returned time tracks the slowest branch: UI 20 ms,
            // clear 100 ms and preload 300 ms give about 300.
            coroutineScope {
                launch(Dispatchers.Main) {
                    onPrepareUI()
                }
                
                launch(Dispatchers.IO) {
                    onClearResources()
                }
                
                launch(Dispatchers.IO) {
                    onPreloadConfig()
                }
            }
            
        } catch (e: Exception) {
            Log.e(TAG, "Error in connection preparation", e)
            throw e
        }
        
        System.currentTimeMillis() - startTime
    }
    
    fun scheduleBatchCleanup(
        vararg cleanupTasks: suspend () -> Unit
    ) {
        connectionScope.launch(Dispatchers.IO) {
            // Tasks run in argument order. A failing task is logged and the next one still runs.
            for (task in cleanupTasks) {
                try {
                    task()
                } catch (e: Exception) {
                    Log.e(TAG, "Cleanup task failed", e)
                }
            }
        }
    }
    
    fun setOptimizationEnabled(enabled: Boolean) {
        isOptimizationEnabled.set(enabled)
    }
}
