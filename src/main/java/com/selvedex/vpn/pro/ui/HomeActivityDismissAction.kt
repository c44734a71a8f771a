/*
 * Closes the expired dialog: it restores full content opacity, dismisses the dialog and clears the
 * activity's reference.
 */
package com.selvedex.vpn.pro.ui

import android.app.Dialog
import android.os.Handler
import android.os.Looper
import com.obrovan.model.ConnectState

class HomeActivityDismissAction(
    private val activity: HomeActivity,
    private val dialog: Dialog
) : () -> Unit {
    override fun invoke() {
        activity.binding.contentLayout.alpha = 1.0f
        // 延迟将连接状态重置为断开
        Handler(Looper.getMainLooper()).postDelayed({
            // This runs 500 ms after dismissal, on the main looper.
            activity.mainViewModel.connectState.value = ConnectState.DISCONNECT
        }, 500)

        // 关闭弹窗
        dialog.dismiss()
        activity.expiredDialog = null
    }
}
