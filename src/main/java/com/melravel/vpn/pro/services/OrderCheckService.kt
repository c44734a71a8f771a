/*
 * Runs a foreground service that asks the server for the recent order about every 3 seconds for at
 * most 10 minutes. onStartCommand records the start time, shows the notification and posts both
 * OrderCheckTask and a delayed stop on mainHandler. The task signs each request, hands the reply
 * to an OrderCallback built with this service, and then reschedules itself while time remains. All
 * timers share mainHandler, so onDestroy clears its queue.
 */
package com.melravel.vpn.pro.services

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.support.v4.media.i_2

import androidx.core.app.NotificationCompat

import com.obrovan.net.NetUtils
import com.google.android.gms.internal.play_billing.h0_2
import com.melravel.vpn.pro.R

import notification.ChannelHelper
import order.OrderCallback
import request.RequestParams
import request.SignUtils

class OrderCheckService : Service() {

    val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Set on every start, so a restart resets the 10-minute window that OrderCheckTask measures.
     */
    var startTimeMillis: Long = 0L
    /**
     * One instance is reused, so removeCallbacks can find its pending posts.
     */
    val checkTask = OrderCheckTask()

    companion object {
        const val DEFAULT_VALUE = 0
    }

    override fun onCreate() {
        super.onCreate()
        // Notification channels exist only from API 26.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ChannelHelper.prepare()
            val channel: NotificationChannel = ChannelHelper.createChannel()
            val manager = i_2.p(this) as NotificationManager?
            manager?.createNotificationChannel(channel)
        }
    }

    override fun onBind(intent: android.content.Intent?): IBinder? = null

    override fun onStartCommand(intent: android.content.Intent?, flags: Int, startId: Int): Int {
        startTimeMillis = System.currentTimeMillis()
        val notification: Notification = NotificationCompat.Builder(this, "OrderCheckServiceChannel")
            .setContentTitle("Order Checking Service")
            .setContentText("Checking for new orders...")
            .setSmallIcon(R.drawable.baseline_vpn_key_24)
            .build()
        // Id 1 names this notification while the service runs in the foreground.
        startForeground(1, notification)
        // A repeated start drops the pending check and stop timer, so one polling chain runs.
        mainHandler.removeCallbacksAndMessages(null)
        mainHandler.post(checkTask)
        mainHandler.postDelayed(
            Runnable {
                stopSelf()
            },
            600_000
        )
        // START_STICKY asks the system to recreate the service after it is killed, which runs this
        // method again and restarts the window.
        return START_STICKY
    }

    override fun onDestroy() {
        super.onDestroy()
        mainHandler.removeCallbacks(checkTask)
        mainHandler.removeCallbacksAndMessages(null)
    }

    // Polls the recent order every 3 seconds until payment is marked done or 10 minutes pass
    inner class OrderCheckTask : Runnable {
        override fun run() {
            val storedData = h0_2.F().e().decodeString("IS_PAYMENT_ATTEMPTED")
            // A stored "2" stops the service instead of sending a request.
            if (storedData == "2") {
                stopSelf()
            } else {
                val params = RequestParams()
                // The same timestamp is sent as t and goes into the signed content.
                val token = SignUtils.currentTimestamp()
                val formattedToken = SignUtils.hash(SignUtils.buildSignContent(this@OrderCheckService, token))
                params.put("t", token)
                params.put("sign", formattedToken)
                params.put("type", "recent")
                NetUtils.getOrder(params, OrderCallback(this@OrderCheckService))
            }
            val elapsed = System.currentTimeMillis() - startTimeMillis
            // Example: at 599,000 ms the task reposts itself, and its next run at 602,000 ms stops
            // the service.
            if (elapsed < 600_000) {
                mainHandler.postDelayed(this, 3_000)
            } else {
                stopSelf()
            }
        }
    }
}
