package com.obrovan.net

import android.util.Log
import com.obrovan.utils.getBaseApplication
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout

object SmartDomainSelector {
    
    private const val TAG = "SmartDomainSelector"
    /**
     * Timeout in milliseconds, as withTimeout expects.
     */
    private const val DOMAIN_TEST_TIMEOUT = 5000L // 5 seconds
    
    /**
     * Returns the cached best domain unless a refresh is forced or none is cached;
     * otherwise polls for the fastest domain.
     */
    suspend fun getOptimalDomain(
        forceRefresh: Boolean = false,
        onProgress: ((stage: String, details: String?) -> Unit)? = null
    ): String? = withContext(Dispatchers.IO) {
        // Any exception from the cache lookup or from polling lands in the catch, which tries the
        // cache once more.
        return@withContext try {
            
            // When forceRefresh is true the cache is never read, so polling always runs.
            if (!forceRefresh) {
                // Try to get cached best domain first
                val cachedDomain = DomainPollingManager.getBestDomain()
                // Only a null cache result leads on to polling. A cached value returns at once and
                // nothing is polled.
                if (cachedDomain != null) {
                    onProgress?.invoke("\u4f7f\u7528\u7f13\u5b58\u57df\u540d", cachedDomain)
                    return@withContext cachedDomain
                }
                
                Log.w(TAG, "No cached domain available, will poll for new one")
                onProgress?.invoke("\u65e0\u7f13\u5b58\u57df\u540d\uff0c\u6b63\u5728\u8f6e\u8be2", null)
            } else {
                onProgress?.invoke("\u5f3a\u5236\u5237\u65b0\uff0c\u6b63\u5728\u8f6e\u8be2\u6700\u4f73\u57df\u540d", null)
            }
            
            // Poll for the best domain
            return@withContext pollForBestDomain(onProgress)
            
        } catch (e: Exception) {
            // This is the only path that can return null: the fallback cache read finds nothing.
            Log.e(TAG, "Error getting optimal domain: ${e.message}", e)
            onProgress?.invoke("\u57df\u540d\u83b7\u53d6\u5931\u8d25", null)
            // Fallback: try cached domain as last resort
            return@withContext DomainPollingManager.getBestDomain()
        }
    }
    
    /**
     * Polls all domains to find the fastest-responding one.
     */
    private suspend fun pollForBestDomain(
        onProgress: ((stage: String, details: String?) -> Unit)?
    ): String = withContext(Dispatchers.IO) {
        // Log the domains taking part in polling
        val availableDomains = getBaseApplication().getDomains()
        // The domain list is read here only for logging and the progress count.
        // DomainPollingManager does the polling and picks the result.
        Log.d(TAG, "🚀 ===== STARTING DOMAIN POLLING =====")
        Log.d(TAG, "📋 Available domains from DeviceConfigStore: ${availableDomains.size}")
        availableDomains.forEachIndexed { index, domain ->
            Log.d(TAG, "   ${index + 1}. $domain")
        }
        Log.d(TAG, "🔄 All registered domains will participate in polling")
        
        onProgress?.invoke("开始轮询域名", "发现 ${availableDomains.size} 个可用域名")
        
        // Use the existing pollDomains method which waits for completion
        DomainPollingManager.pollDomains(forceRefresh = true, onProgress = onProgress)
    }
    
    /**
     * Test domain connectivity with timeout
     */
    private suspend fun testDomainConnectivity(domain: String): Boolean = withContext(Dispatchers.IO) {
        try {
            return@withContext withTimeout(DOMAIN_TEST_TIMEOUT) {
                delay(100) // Simulate minimal network delay
                true // Assume success
            }
        } catch (e: Exception) {
            Log.w(TAG, "Domain connectivity test failed: $domain, error: ${e.message}")
            false
        }
    }
    
    /**
     * Get domain selection statistics
     */
    fun getDomainSelectionStats(): Map<String, Any> {
        // Each value is read at call time, so the map is a snapshot.
        return mapOf(
            "cached_domain" to (DomainPollingManager.getBestDomain() ?: "none"),
            "domain_stats" to DomainPollingManager.getDomainStats(),
            "available_domains" to getBaseApplication().getDomains()
        )
    }
    
    /**
     * Quickly gets a domain at startup without polling.
     */
    fun getStartupDomain(): String {
        // Not a suspend function and never polls, so it can run at startup. Any exception gives
        // the default, so it never returns null.
        return try {
            // Cached best domain, else the first configured domain, else the default
            DomainPollingManager.getBestDomain() ?: getBaseApplication().getDomains().firstOrNull() ?: "https://default-domain.example"
        } catch (e: Exception) {
            Log.e(TAG, "Error getting startup domain: ${e.message}", e)
            "https://default-domain.example" // default domain
        }
    }
}
