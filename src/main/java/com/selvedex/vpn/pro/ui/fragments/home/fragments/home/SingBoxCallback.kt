/*
 * Turns service status codes into SingBoxStatus values and posts them to the fragment on the main
 * looper, while alerts and traffic updates are ignored.
 */
package com.selvedex.vpn.pro.ui.fragments.home.fragments.home

import android.os.Handler
import android.os.Looper

import unnamed.ServiceStatusCallback
import unnamed.SingBoxStatus

/**
 * sing-box 服务状态回调：将状态码转换为 [SingBoxStatus]，并在主线程交给 [HomeFragment] 处理。
 */
class SingBoxCallback(private val homeFragment: HomeFragment) : ServiceStatusCallback.ServiceCallback() {

    override fun onServiceStatusChanged(status: Int) {
        // Codes 1, 2 and 3 map to starting, started and stopping, and any other code counts as
        // stopped.
        val singBoxStatus = when (status) {
            1 -> SingBoxStatus.Starting
            2 -> SingBoxStatus.Started
            3 -> SingBoxStatus.Stopping
            else -> SingBoxStatus.Stopped
        }
        Handler(Looper.getMainLooper()).post { homeFragment.handleSingBoxStatusChange(singBoxStatus) }
    }

    override fun onServiceAlert(type: Int, message: String) {
    }

    override fun onTrafficUpdate(upload: Long, download: Long) {
    }
}
