/*
 * Watches the device's connectivity through one system callback; each accepted network event
 * clears V2RayConfigBuilder's resolved IP cache and pushes a freshly read NetworkState to every
 * keyed listener on an IO coroutine. initialize must run first, because it stores the
 * ConnectivityManager used by both callback registration and the state reader. Without it, every
 * state read reports no network. handleNetworkChange is the one path from the callback to the
 * listeners, and it throttles repeated capability updates using the shared last-id and last-time
 * fields. shutdown unregisters the callback, drops the listeners and cancels the scope.
 */
package com.obrovan.utils

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.os.Build
import android.util.Log
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import unnamed.V2RayConfigBuilder

/**
 * 网络状态管理器 - 管理网络状态变化和DNS缓存清理
 */
object NetworkStateOptimizer {

    private const val TAG = "NetworkStateOptimizer"

    /**
     * Non-null once initialize has run and never reset, so it also acts as the initialization
     * guard.
     */
    private var connectivityManager: ConnectivityManager? = null
    private var networkCallback: ConnectivityManager.NetworkCallback? = null

    // 网络状态监听器
    private val networkListeners = ConcurrentHashMap<String, NetworkStateListener>()

    // 网络状态缓存
    private var lastNetworkId: Long = -1L
    private var lastStateChangeTime: Long = 0L
    /**
     * Counts only events that pass the throttle in handleNetworkChange, not every callback.
     */
    private val stateChangeCounter = AtomicLong(0)

    // 生命周期管理
    private var isCallbackRegistered = false

    // 协程作用域
    private val optimizerScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /**
     * 初始化网络状态优化器
     */
    fun initialize(context: Context) {
        // Repeat calls are ignored, including after shutdown, since shutdown leaves
        // connectivityManager set and the callback is then not registered again.
        if (connectivityManager != null) {
            return // 已初始化
        }

        connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

        // 注册网络状态回调
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Below API 24 no callback is registered, so listeners only get the immediate state
            // delivered by registerListener.
            registerNetworkCallback()
        }

        Log.i(TAG, "NetworkStateOptimizer initialized")
    }

    /**
     * 注册网络状态监听器
     */
    fun registerListener(key: String, listener: NetworkStateListener) {
        // A listener stored under an existing key replaces the earlier one; the current state is
        // then delivered synchronously on the caller's thread, and if reading it fails the
        // listener waits for the next network event.
        networkListeners[key] = listener

        // 立即通知当前状态
        getCurrentNetworkState()?.let { state ->
            listener.onNetworkStateChanged(state)
        }
    }

    /**
     * 取消注册网络状态监听器
     */
    fun unregisterListener(key: String) {
        networkListeners.remove(key)
    }

    /**
     * 获取当前网络状态
     */
    private fun getCurrentNetworkState(): NetworkState? {
        return try {
            // Without a stored ConnectivityManager or an active network this chain yields nulls,
            // giving isConnected false, type Unknown, id -1 and capabilities None rather than a
            // null result.
            val activeNetwork = connectivityManager?.activeNetwork
            val capabilities = activeNetwork?.let { connectivityManager?.getNetworkCapabilities(it) }

            val isConnected = capabilities?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) == true
            // The first matching transport wins, so capabilities listing both Wi-Fi and VPN
            // transports are reported as WiFi, and VPN is returned only when none of the three
            // earlier transports is present.
            val networkType = when {
                capabilities?.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) == true -> "WiFi"
                capabilities?.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) == true -> "Cellular"
                capabilities?.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) == true -> "Ethernet"
                capabilities?.hasTransport(NetworkCapabilities.TRANSPORT_VPN) == true -> "VPN"
                else -> "Unknown"
            }

            NetworkState(
                isConnected = isConnected,
                networkType = networkType,
                networkId = activeNetwork?.networkHandle ?: -1L,
                capabilities = capabilities?.toString() ?: "None"
            )
        } catch (e: Exception) {
            Log.e(TAG, "Failed to get network state: ${e.message}")
            // A null result makes callers skip notification entirely instead of sending a
            // disconnected state.
            null
        }
    }

    /**
     * 注册网络状态回调
     */
    private fun registerNetworkCallback() {
        if (isCallbackRegistered) return

        val request = NetworkRequest.Builder()
            .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            .build()

        networkCallback = object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) {
                handleNetworkChange("onAvailable", network)
            }

            override fun onLost(network: Network) {
                handleNetworkChange("onLost", network)
            }

            override fun onCapabilitiesChanged(network: Network, networkCapabilities: NetworkCapabilities) {
                handleNetworkChange("onCapabilitiesChanged", network, networkCapabilities)
            }
        }

        try {
            // From API 28 the callback follows only the system default network; on 24 to 27 the
            // request matches any network with internet capability, so events from other networks
            // also reach handleNetworkChange.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                connectivityManager?.registerDefaultNetworkCallback(networkCallback!!)
            } else {
                connectivityManager?.registerNetworkCallback(request, networkCallback!!)
            }
            // Set only after registration succeeds, so a failed registration leaves shutdown with
            // nothing to unregister.
            isCallbackRegistered = true
        } catch (e: Exception) {
            Log.e(TAG, "Failed to register network callback: ${e.message}")
            // 如果注册失败，记录错误但不要抛出异常
            if (e.message?.contains("TooManyRequestsException") == true) {
                Log.w(TAG, "Too many network requests, will skip network monitoring")
            }
        }
    }

    /**
     * 处理网络状态变化
     */
    private fun handleNetworkChange(event: String, network: Network, capabilities: NetworkCapabilities? = null) {
        // Only onCapabilitiesChanged is throttled, and only for the same network within 500 ms of
        // the last accepted event: after onAvailable at 1000 ms, a capabilities update at 1300 ms
        // is dropped and one at 1600 ms passes; onAvailable and onLost always pass.
        val currentTime = System.currentTimeMillis()
        val networkId = network.networkHandle

        // 避免频繁触发
        if (event == "onCapabilitiesChanged" &&
            networkId == lastNetworkId &&
            currentTime - lastStateChangeTime < 500) {
            return
        }

        // Updated only for accepted events, so dropped updates do not extend the 500 ms window.
        lastNetworkId = networkId
        lastStateChangeTime = currentTime

        // 更新状态变化计数
        stateChangeCounter.incrementAndGet()

        // 清理DNS缓存以获取最新的IP配置
        try {
            // Runs on the callback's thread before the coroutine is launched, so the cache is
            // already empty when any listener is notified.
            V2RayConfigBuilder.resolvedIpCache.clear()
        } catch (e: Exception) {
            Log.w(TAG, "Failed to clear DNS cache: ${e.message}")
        }

        // 异步通知监听器
        optimizerScope.launch {
            // The state is re-read from the active network when the coroutine runs rather than
            // taken from the callback's network, so after onLost listeners see whatever network is
            // then active; each listener's exception is caught so the rest are still called.
            getCurrentNetworkState()?.let { state ->
                networkListeners.values.forEach { listener ->
                    try {
                        listener.onNetworkStateChanged(state)
                    } catch (e: Exception) {
                        Log.e(TAG, "Error notifying network listener: ${e.message}")
                    }
                }
            }
        }
    }

    /**
     * 获取网络状态统计信息
     */
    fun getNetworkStats(): Map<String, Any> {
        // Fields are read without a lock, so the values may come from slightly different moments.
        return mapOf(
            "listeners_count" to networkListeners.size,
            "callback_registered" to isCallbackRegistered,
            "last_network_id" to lastNetworkId,
            "state_changes" to stateChangeCounter.get(),
            "last_change_time" to lastStateChangeTime
        )
    }

    /**
     * 关闭网络状态优化器
     */
    fun shutdown() {
        // Once the scope is cancelled, coroutines launched by later events do not run, so
        // listeners registered afterwards get only their immediate state.
        try {
            // 取消注册网络回调
            if (isCallbackRegistered && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                networkCallback?.let { callback ->
                    connectivityManager?.unregisterNetworkCallback(callback)
                }
                isCallbackRegistered = false
            }

            // 清理监听器
            networkListeners.clear()

            // 取消协程作用域
            optimizerScope.cancel()

            Log.i(TAG, "NetworkStateOptimizer shutdown completed")

        } catch (e: Exception) {
            Log.e(TAG, "Error during shutdown: ${e.message}")
        }
    }

    /**
     * 网络状态数据类
     */
    data class NetworkState(
        val isConnected: Boolean,
        val networkType: String,
        val networkId: Long,
        val capabilities: String
    )

    /**
     * 网络状态监听器接口
     */
    interface NetworkStateListener {
        /**
         * 网络状态变化时调用
         */
        fun onNetworkStateChanged(state: NetworkState)

        /**
         * 网络稳定后调用（可选实现）
         */
        fun onNetworkStateStable(state: NetworkState) {}
    }
}
