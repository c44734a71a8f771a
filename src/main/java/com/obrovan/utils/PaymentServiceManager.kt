/*
 * Starts and stops OrderCheckService as the single payment poll, recording whether it was started
 * and under which session id. startPaymentPolling always restarts, force-stopping a running poll
 * before sending an intent with a fresh session id. Start, stop, success and reset are
 * synchronized on this object and so run one at a time, while the status getters read the volatile
 * and atomic fields without the lock.
 */
package com.obrovan.utils

import android.content.Context
import android.content.Intent
import android.util.Log
import com.selvedex.vpn.pro.services.OrderCheckService
import java.util.concurrent.atomic.AtomicBoolean

/**
 * 支付服务管理器
 * 统一管理支付相关的定时器和服务，避免重复启动
 */
object PaymentServiceManager {
    
    private const val TAG = "PaymentServiceManager"
    
    // 当前支付会话ID
    @Volatile
    private var currentPaymentSessionId: String? = null
    
    // 服务运行状态
    private val isServiceRunning = AtomicBoolean(false)
    
    /**
     * 启动支付状态轮询
     * 只启动OrderCheckService
     */
    @Synchronized
    fun startPaymentPolling(context: Context, planId: String? = null): Boolean {
        return try {
            // For planId p1 this gives payment_p1_<millis>_4821, with the suffix drawn from 1000
            // to 9999 inclusive; a null planId appears as unknown here but as an empty plan_id
            // extra.
            val sessionId = generatePaymentSessionId(planId)
            
            // 防止重复启动同一个支付会话
            if (isServiceRunning.get()) {
                // Calling the synchronized stop from here works because the object's monitor is
                // reentrant.
                stopPaymentPolling(context, true)
            }
            
            // 启动OrderCheckService
            val intent = Intent(context, OrderCheckService::class.java).apply {
                putExtra("payment_session_id", sessionId)
                putExtra("plan_id", planId ?: "")
            }
            
            // True means only that startService did not throw, and the session id is recorded only
            // then.
            val started = try {
                context.startService(intent)
                true
            } catch (e: Exception) {
                Log.e(TAG, "Failed to start OrderCheckService: ${e.message}", e)
                false
            }
            
            if (started) {
                isServiceRunning.set(true)
                currentPaymentSessionId = sessionId
            } else {
                Log.e(TAG, "Failed to start payment polling service")
            }
            
            started
            
        } catch (e: Exception) {
            Log.e(TAG, "Error starting payment polling: ${e.message}", e)
            false
        }
    }
    
    /**
     * 停止支付状态轮询
     */
    @Synchronized
    fun stopPaymentPolling(context: Context, forceStop: Boolean = false) {
        try {
            // Without forceStop nothing happens unless a poll is recorded as running; if
            // stopService throws, the resets below are skipped and the recorded state is kept.
            if (!isServiceRunning.get() && !forceStop) {
                return
            }
            
            // 停止OrderCheckService
            context.stopService(Intent(context, OrderCheckService::class.java))
            
            // 重置状态
            isServiceRunning.set(false)
            currentPaymentSessionId = null
            
        } catch (e: Exception) {
            Log.e(TAG, "Error stopping payment polling: ${e.message}", e)
        }
    }
    
    /**
     * 标记支付成功
     * 收到支付成功通知后调用，让所有相关服务停止
     */
    @Synchronized
    fun markPaymentSuccess(context: Context) {
        // Uses no force, so if no poll is recorded as running, no stopService is sent.
        stopPaymentPolling(context)
    }
    
    /**
     * 生成支付会话ID
     * 使用时间戳、planId和随机后缀
     */
    private fun generatePaymentSessionId(planId: String?): String {
        val timestamp = System.currentTimeMillis()
        val randomSuffix = (1000..9999).random()
        return "payment_${planId ?: "unknown"}_${timestamp}_$randomSuffix"
    }
    
    /**
     * 检查是否有支付服务正在运行
     */
    fun isPaymentPollingActive(): Boolean {
        return isServiceRunning.get()
    }
    
    /**
     * 获取当前支付会话ID
     */
    fun getCurrentPaymentSessionId(): String? {
        return currentPaymentSessionId
    }
    
    /**
     * 获取服务状态信息
     */
    fun getServiceStatus(): Map<String, Any> {
        return mapOf(
            "isServiceRunning" to isServiceRunning.get(),
            "currentSessionId" to (currentPaymentSessionId ?: "none"),
            "timestamp" to System.currentTimeMillis()
        )
    }
    
    /**
     * 重置服务状态
     */
    @Synchronized
    fun resetServiceState() {
        // Clears only the recorded state without stopping OrderCheckService, so
        // isPaymentPollingActive can report false while the service still runs.
        isServiceRunning.set(false)
        currentPaymentSessionId = null
    }
}
