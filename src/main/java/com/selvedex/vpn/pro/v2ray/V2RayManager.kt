/*
 * Holds one process-wide handle on the V2Ray core and mirrors its lifecycle into VpnStatus and
 * into a broadcast sent only to this app's package. The core reports events through coreCallback:
 * startup sets the running flag and broadcasts, and shutdown clears it, marks VpnStatus
 * DISCONNECTED and broadcasts a stop result. isConnected trusts the flag only when a non-null
 * controller also reports isRunning and answers a stats query. stop asks the core to leave its
 * loop, polls for up to a second, then always clears the flag and VpnStatus. coreController and
 * contextRef are public vars, so the callbacks and stop act only on whatever they hold at call
 * time.
 */
package com.selvedex.vpn.pro.v2ray

import android.content.Context
import android.content.Intent
import android.util.Log
import unnamed.VpnStatus
import java.lang.ref.WeakReference
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import libv2ray.CoreCallbackHandler
import libv2ray.CoreController

/**
 * V2Ray Manager
 * Implements the core V2Ray logic using libv2ray.aar
 */
class V2RayManager private constructor() {
    
    // Core controller instance
    var coreController: CoreController? = null
    
    // Context used for state broadcasts
    var contextRef: WeakReference<Context>? = null
    
    // Status tracking
    val running = AtomicBoolean(false)
    private val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())
    
    /**
     * Callback handler for V2Ray core events
     */
    val coreCallback = object : CoreCallbackHandler {
        // Only a status text containing "stopped", in any case, clears VpnStatus running; the
        // local running flag is left as is, and every call returns 0.
        override fun onEmitStatus(code: Long, status: String?): Long {
            // Watch status changes from V2Ray Core
            if (status != null) {
                // Check for critical status updates
                if (status.contains("stopped", ignoreCase = true)) {
                    VpnStatus.setRunning(false)
                }
            }
            return 0
        }
        
        // Clears the local flag and VpnStatus before broadcasting, so the state is updated even
        // when no context is available or the broadcast throws.
        override fun shutdown(): Long {
            // V2Ray Core has shut down
            running.set(false)
            VpnStatus.setRunning(false)
            VpnStatus.updateState(VpnStatus.VpnState.DISCONNECTED, "V2RayCore-Stopped")
            
            // Send broadcast to update UI
            try {
                // The weak reference lets the context be collected; once it is gone, the state
                // changes still happen but no broadcast is sent.
                val ctx = contextRef?.get()
                if (ctx != null) {
                    val intent = android.content.Intent("com.selvedex.vpn.action.activity")
                    // Restricting the intent to the app's own package keeps the broadcast from
                    // reaching other apps.
                    intent.setPackage(ctx.packageName)
                    intent.putExtra("key", V2RayVpnService.RESULT_STOP_VPN)
                    intent.putExtra("content", "")
                    ctx.sendBroadcast(intent)
                }
            } catch (e: Exception) {
                // Ignore broadcast failures
            }
            return 0
        }
        
        // Mirrors shutdown: sets both flags to running and sends the same action with a different
        // key.
        override fun startup(): Long {
            // V2Ray Core has started
            running.set(true)
            VpnStatus.setRunning(true)
            
            // Send broadcast to update UI
            try {
                val ctx = contextRef?.get()
                if (ctx != null) {
                    val intent = android.content.Intent("com.selvedex.vpn.action.activity")
                    intent.setPackage(ctx.packageName)
                    intent.putExtra("key", 5)
                    intent.putExtra("content", "")
                    ctx.sendBroadcast(intent)
                }
            } catch (e: Exception) {
                // Ignore broadcast failures
            }
            return 0
        }
    }
    
    /**
     * Check if V2Ray core is currently connected
     */
    fun isConnected(): Boolean {
        // A cleared flag answers false at once, without touching the controller.
        if (!running.get()) {
            return false
        }
        
        // 检查libv2ray.aar内核是否真的在运行
        val controller = coreController
        if (controller == null) {
            return false
        }
        
        // 使用isRunning检查
        if (!controller.isRunning) {
            return false
        }
        
        // 额外验证：尝试查询流量统计
        try {
            // A null or negative result counts as not connected, and so does any exception from
            // the query.
            val traffic = coreController?.queryStats("", "uplink")
            // 如果能查询到流量统计，说明内核真的在运行
            return traffic != null && traffic >= 0
        } catch (e: Exception) {
            // 查询流量失败视为未连接
            return false
        }
    }
    
    /**
     * Stop V2Ray core and release resources
     */
    fun stop() {
        try {
            // With no controller this does nothing, and the loop below breaks at once.
            coreController?.stopLoop()
            // 重置状态
            running.set(false)
            
            // Wait for stop to complete, max 1 second (10 * 100ms)
            var checkAttempts = 10
            // Polls isRunning every 100 ms; for example, if the core stops after about 250 ms,
            // three sleeps run and checkAttempts ends at 7.
            while (checkAttempts > 0) {
                val controller = coreController
                if (controller != null && controller.isRunning) {
                    Thread.sleep(100)
                    checkAttempts--
                } else {
                    break
                }
            }
            
            // checkAttempts reaches 0 only after all ten sleeps; this branch only logs, and the
            // cleanup is the finally block below.
            if (checkAttempts == 0) {
                val controller = coreController
                if (controller != null && controller.isRunning) {
                    Log.w("V2RayManager", "⚠️ V2Ray core still running after 1 second, forcing cleanup")
                }
            }
            
        } catch (e: Exception) {
            // Ignore stop exceptions
        } finally {
            // Runs even if stopLoop or a sleep throws, so stop always leaves the flag and
            // VpnStatus not running.
            running.set(false)
            VpnStatus.setRunning(false)
        }
    }
    
    companion object {
        @Volatile
        private var instance: V2RayManager? = null
        
        fun getInstance(): V2RayManager {
            return instance ?: synchronized(this) {
                instance ?: V2RayManager().also { instance = it }
            }
        }
    }
}
