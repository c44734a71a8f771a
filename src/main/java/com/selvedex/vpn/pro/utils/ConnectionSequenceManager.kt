package com.selvedex.vpn.pro.utils

import android.os.Handler
import android.os.Looper
import android.util.Log

import com.obrovan.model.NodeConnectData
import com.obrovan.model.NodeItemData
import com.selvedex.vpn.pro.BaseApplication
import com.belvetec.ang.handler.V2RayServiceManager

import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

import unnamed.MmkvTools

/**
 * Manages connection sequence to prevent concurrent operations and ensure proper ordering
 */
class ConnectionSequenceManager private constructor() {
    /**
     * Core and max size are both 1, so runs never overlap. The queue is unbounded, so
     * DiscardPolicy only applies after shutdown.
     */
    private val connectionExecutor = ThreadPoolExecutor(
        1, 1, // Single thread for sequential execution
        0L, TimeUnit.MILLISECONDS,
        LinkedBlockingQueue<Runnable>(),
        ThreadPoolExecutor.DiscardPolicy()
    )
    private val isProcessing = AtomicBoolean(false)
    /**
     * Every callback is posted here, so callers always receive results on the main thread,
     * whichever thread submitted.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    
    // Track last connection attempt to prevent rapid consecutive calls
    private var lastConnectionTime = 0L
    /**
     * The minimum gap in milliseconds between one accepted submission and the next.
     */
    private val MIN_CONNECTION_INTERVAL = 2000L // 2 seconds minimum between connections
    private var retryCount = 0
    private val MAX_RETRY_COUNT = 3
    
    companion object {
        private const val TAG = "ConnectionSequenceManager"
        @Volatile
        private var INSTANCE: ConnectionSequenceManager? = null
        
        fun getInstance(): ConnectionSequenceManager {
            // Double-checked locking on the volatile INSTANCE, so at most one manager is created.
            return INSTANCE ?: synchronized(this) {
                INSTANCE ?: ConnectionSequenceManager().also { INSTANCE = it }
            }
        }
        
        /**
         * 通知配置导入失败
         */
        private fun notifyConfigImportFailed(callback: (success: Boolean, error: String?) -> Unit) {
            callback(false, "配置导入失败")
        }
        
        /**
         * 通知配置保存失败
         */
        private fun notifyConfigSaveFailed(callback: (success: Boolean, error: String?) -> Unit) {
            callback(false, "配置保存失败，请重试")
        }
        
        /**
         * 通知操作繁忙
         */
        private fun notifyBusy(callback: (success: Boolean, error: String?) -> Unit) {
            callback(false, "正在处理其他连接请求，请稍后再试")
        }
        
        /**
         * 通知连接成功
         */
        private fun notifySuccess(callback: (success: Boolean, error: String?) -> Unit) {
            callback(true, null)
        }
        
        /**
         * 通知连接错误
         */
        private fun notifyConnectionError(callback: (success: Boolean, error: String?) -> Unit, e: Exception) {
            callback(false, "连接失败: ${e.message}")
        }
        
        /**
         * 通知VPN服务启动失败
         */
        private fun notifyVpnStartFailed(callback: (success: Boolean, error: String?) -> Unit) {
            callback(false, "VPN服务启动失败，请重试")
        }
        
        /**
         * 通知连接过于频繁
         */
        private fun notifyTooFrequent(callback: (success: Boolean, error: String?) -> Unit) {
            callback(false, "请稍候再试")
        }
    }

    /**
     * Submit a connection request to the sequential queue
     * This ensures that only one connection operation happens at a time
     */
    fun submitConnection(
        connectUrl: String,
        protocolName: String?,
        nodeConnectData: NodeConnectData,
        baseApplication: BaseApplication,
        callback: (success: Boolean, error: String?) -> Unit
    ) {
        val currentTime = System.currentTimeMillis()
        
        // Check if we're trying to connect too frequently
        if (currentTime - lastConnectionTime < MIN_CONNECTION_INTERVAL) {
            Log.w(TAG, "Connection request too frequent, rejecting")
            mainHandler.post { 
                notifyTooFrequent(callback)
            }
            return
        }
        
        // Update last connection time
        lastConnectionTime = currentTime
        
        connectionExecutor.execute {
            try {
                // Check if already processing using atomic boolean
                if (!isProcessing.compareAndSet(false, true)) {
                    Log.w(TAG, "Another connection is already in progress, rejecting new request")
                    mainHandler.post { 
                        notifyBusy(callback)
                    }
                    return@execute
                }
                
                if (protocolName != null) {
                    MmkvTools.set(8, protocolName)
                }
                
                // Import dynamic config using runBlocking since this is the connection sequence
                // Note: importDynamicConfig is a suspend function but we need synchronous behavior
                // for proper sequencing in the connection manager
                val validNode = nodeConnectData
                // runBlocking keeps the single worker thread occupied until the import finishes,
                // so queued requests cannot start against a half-imported config.
                val result = kotlinx.coroutines.runBlocking {
                    SimpleConfigManager.importDynamicConfig(
                        connectUrl,
                        validNode,
                        baseApplication
                    )
                }
                
                if (result.isSuccess) {
                    // A success without a guid ends the run silently: no callback is posted, and
                    // finally clears the flag.
                    val configGuid = result.getOrNull() ?: return@execute
                    MmkvTools.set(8, configGuid)
                    
                    // Update the stored selected node with the connectid
                    val selectedNodeFromStorage = baseApplication.settingsStorage.decodeParcelable("SELECTED_NODE", NodeItemData::class.java)
                    selectedNodeFromStorage?.let { node ->
                        // Update the node with the connectid from nodeConnectData
                        node.connectid = nodeConnectData.connectid ?: ""
                        baseApplication.settingsStorage.encode("SELECTED_NODE", node)
                    }
                    
                    // Verify config is properly saved as the selected server
                    val verificationServerId = baseApplication.mainStorage?.decodeString("SELECTED_SERVER")
                    // A blank id or a different guid means the stored selected server does not
                    // match the config just imported. The sequence stops here so the service wait
                    // is never reached.
                    if (verificationServerId.isNullOrBlank() || verificationServerId != configGuid) {
                        Log.e(TAG, "Config verification failed - config not properly saved")
                        mainHandler.post { 
                            notifyConfigSaveFailed(callback)
                        }
                        return@execute
                    }
                    
                    // Important: Wait for V2Ray service to be ready
                    if (!waitForV2RayServiceReady(baseApplication)) {
                        Log.e(TAG, "V2Ray service failed to become ready")
                        mainHandler.post { 
                            notifyVpnStartFailed(callback)
                        }
                        return@execute
                    }
                    
                    // Additional delay to ensure service is fully initialized
                    kotlinx.coroutines.runBlocking {
                        kotlinx.coroutines.delay(500)
                    }
                    
                    val configGuidToStart = configGuid
                    MmkvTools.set(8, configGuidToStart)
                    
                    // Reset retry count on success
                    retryCount = 0
                    
                    mainHandler.post { 
                        notifySuccess(callback)
                    }
                } else {
                    Log.e(TAG, "Failed to import config")
                    mainHandler.post { 
                        notifyConfigImportFailed(callback)
                    }
                }
                
            } catch (e: Exception) {
                Log.e(TAG, "Error in connection sequence: ${e.message}", e)
                
                // Implement retry logic for certain errors
                if (retryCount < MAX_RETRY_COUNT && shouldRetry(e)) {
                    retryCount++
                    
                    // Reset processing flag to allow retry
                    isProcessing.set(false)
                    
                    // Retry after a short delay
                    mainHandler.postDelayed({
                        submitConnection(connectUrl, protocolName, nodeConnectData, baseApplication, callback)
                    }, retryCount * 1000L)
                    
                    return@execute
                }
                
                // The count is cleared once retries are exhausted or the error is not retryable,
                // so the next connection starts with a full three retries.
                retryCount = 0 // Reset for next connection
                mainHandler.post { 
                    notifyConnectionError(callback, e)
                }
            } finally {
                isProcessing.set(false)
            }
        }
    }
    
    /**
     * Determine if the connection should be retried based on the exception
     */
    private fun shouldRetry(e: Exception): Boolean {
        // Retry on network errors or temporary failures
        return when {
            e.message?.contains("timeout", ignoreCase = true) == true -> true
            e.message?.contains("network", ignoreCase = true) == true -> true
            // This branch only matters for messages without "timeout" or "network", since the
            // earlier cases match first. Any other message, or a null message, is not retried.
            e.message?.contains("配置导入失败") == true -> false // Don't retry config errors
            else -> false
        }
    }
    
    /**
     * Wait for V2Ray service to be ready
     */
    private fun waitForV2RayServiceReady(application: com.selvedex.vpn.pro.BaseApplication): Boolean {
        val maxWaitTime = 10000L // Maximum 10 seconds
        val checkInterval = 200L // Check every 200 milliseconds
        val startTime = System.currentTimeMillis()
        
        // Polls every 200 ms, about 50 checks, until 10 000 ms have elapsed since the start.
        while (System.currentTimeMillis() - startTime < maxWaitTime) {
            // Check if V2Ray service is initialized
            val coreController = V2RayServiceManager.getServiceControl()?.get()
            
            if (coreController != null) {
                // Give it a bit more time after controller is available
                Thread.sleep(500)
                return true
            }
            
            Thread.sleep(checkInterval)
        }
        
        Log.e(TAG, "V2Ray service ready timeout")
        return false
    }
    
    /**
     * Cancel any pending connections
     */
    fun cancelPendingConnections() {
        // Removes queued runs that have not started; a run already executing continues, and
        // callbacks of dropped runs are never invoked.
        connectionExecutor.queue.clear()
    }
    
    /**
     * Check if a connection is currently being processed
     */
    fun isProcessingConnection(): Boolean {
        return isProcessing.get()
    }
    
    /**
     * Reset the connection state (for error recovery)
     */
    fun resetConnectionState() {
        Log.w(TAG, "Resetting connection state")
        isProcessing.set(false)
        retryCount = 0
        connectionExecutor.queue.clear()
        lastConnectionTime = 0L
    }
}
