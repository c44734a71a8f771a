/*
 * Turns each ConnectState into UI work on HomeFragment: animations, button state, timers,
 * VpnStatus updates and the activity's disconnectVpn. The previous state goes into
 * mainViewModel.lastConnectState before the new state is handled, so DISCONNECTING can tell a
 * repeat from a fresh change. CONNECTING sets a 20-second handler. If the live data still reads
 * CONNECTING when it fires, the handler sets isConnectionTimedOut and forces a disconnect.
 * CONNECTED and DISCONNECT cancel that handler. A CONNECTED that comes after the timeout
 * disconnects instead of showing success, and isConnectFired separates the first CONNECTED from
 * later ones.
 */
package com.selvedex.vpn.pro.ui.fragments.home.fragments.home

import android.os.Handler
import android.widget.Toast
import com.obrovan.model.ConnectState
import com.selvedex.vpn.pro.R
import com.selvedex.vpn.pro.ui.HomeActivity
import unnamed.VpnStatus

internal class ConnectStateObserver(private val fragment: HomeFragment) : (ConnectState) -> Unit {
    override fun invoke(state: ConnectState) {
        // Read before overwriting, so the DISCONNECTING branch compares against the state that
        // came just before this one.
        val oldState = fragment.mainViewModel.lastConnectState
        fragment.mainViewModel.lastConnectState = state
        when (state) {
            ConnectState.CONNECTING -> {
                // 记录连接开始时间
                fragment.connectionStartTime = System.currentTimeMillis()
                fragment.disconnectionStartTime = null

                // Clears any timeout left from an earlier attempt so it cannot fire during this
                // one.
                fragment.animationTimeoutHandler?.removeCallbacksAndMessages(null)
                fragment.repeatAnimationHandler?.removeCallbacksAndMessages(null)
                fragment.isConnectionTimedOut = false // 重置超时标记

                // 同步更新VPN状态，确保与动画逻辑一致
                VpnStatus.updateState(VpnStatus.VpnState.CONNECTING, "UI-Connecting")

                fragment.connectionAnimationManager?.startConnectionAnimation()
                fragment.connectingUI(true)

                // 使用 Handler 延迟执行超时检查
                val handler = Handler()
                // 20秒后仍在连接中则强制重置状态
                handler.postDelayed({
                    // Checks the live data, not the captured state, so a CONNECTED or DISCONNECT
                    // that arrives within the 20 seconds makes this a no-op.
                    if (fragment.mainViewModel.connectStateLiveData.value == ConnectState.CONNECTING) {
                        fragment.isConnectionTimedOut = true
                        fragment.connectionAnimationManager?.showDisconnectAnimation()
                        (fragment.requireActivity() as? HomeActivity)?.disconnectVpn()
                        VpnStatus.updateState(VpnStatus.VpnState.DISCONNECTED, "ConnectionTimeout-Force")
                        // Re-enables the button so the user can retry after the forced disconnect.
                        fragment.binding.connectButton.isEnabled = true
                        fragment.binding.connectButton.isClickable = true
                        Toast.makeText(
                            fragment.requireContext(),
                            "连接超时，请重试",
                            Toast.LENGTH_LONG
                        ).show()
                    }
                }, 20 * 1000L)
                fragment.animationTimeoutHandler = handler
            }

            ConnectState.CONNECTED -> {
                // 如果是超时状态，不处理连接成功
                if (fragment.isConnectionTimedOut) {
                    (fragment.requireActivity() as? HomeActivity)?.disconnectVpn()
                    VpnStatus.updateState(VpnStatus.VpnState.DISCONNECTED, "ConnectionTimeout")
                    android.widget.Toast.makeText(
                        fragment.requireContext(),
                        "连接已超时，请重新连接",
                        android.widget.Toast.LENGTH_SHORT
                    ).show()
                    // Cleared here so a later CONNECTED is handled normally; CONNECTING also
                    // resets it.
                    fragment.isConnectionTimedOut = false
                    return
                }

                // 清理超时处理
                fragment.animationTimeoutHandler?.removeCallbacksAndMessages(null)
                fragment.animationTimeoutHandler = null
                fragment.repeatAnimationHandler?.removeCallbacksAndMessages(null)
                fragment.repeatAnimationHandler = null

                // 记录标志位
                if (!fragment.isConnectFired) {
                    // The first CONNECTED plays the success animation. Any later CONNECTED while
                    // the flag stays true only restores the timer, and DISCONNECT clears the flag.
                    fragment.isConnectFired = true
                    fragment.connectionAnimationManager?.showSuccessAnimation()
                    fragment.connectedUI()
                } else {
                    fragment.connectionAnimationManager?.restoreConnectionTimer()
                    fragment.connectedUI()
                }
            }

            ConnectState.DISCONNECT -> {
                fragment.animationTimeoutHandler?.removeCallbacksAndMessages(null)
                fragment.animationTimeoutHandler = null
                fragment.repeatAnimationHandler?.removeCallbacksAndMessages(null)
                fragment.repeatAnimationHandler = null

                // Resets the animation view to the first frame of conn1.json before the
                // disconnected UI is shown.
                fragment.binding.connectAnimation.c()
                fragment.binding.connectAnimation.setAnimation("conn1.json")
                fragment.binding.connectAnimation.progress = 0.0f
                fragment.binding.connectAnimation.invalidate()
                fragment.isDisconnectVpn = false
                fragment.isConnectFired = false
                fragment.disConnected(fragment.getString(R.string.fail_connect))
            }

            ConnectState.DISCONNECTING -> {
                // 记录断开开始时间
                fragment.connectionStartTime = null
                fragment.disconnectionStartTime = System.currentTimeMillis()

                // Keeps the disconnect animation from replaying when DISCONNECTING is emitted
                // twice in a row.
                if (oldState != ConnectState.DISCONNECTING) {
                    fragment.connectionAnimationManager?.showDisconnectAnimation()
                }
                fragment.connectingUI(false)
            }

            // Resets the animation like DISCONNECT but leaves the handlers and the isConnectFired
            // and isDisconnectVpn flags untouched.
            ConnectState.NoNe -> {
                fragment.binding.connectAnimation.c()
                fragment.binding.connectAnimation.setAnimation("conn1.json")
                fragment.binding.connectAnimation.progress = 0.0f
                fragment.binding.connectAnimation.invalidate()
                fragment.disConnected(fragment.getString(R.string.fail_connect))
            }
        }
    }
}
