/*
 * Routes broadcasts to the HomeActivity it holds, writing that activity's fields, view model and
 * update dialog directly. The first `when` handles service messages, APK download progress,
 * success and failure, and VPN connect, disconnect, error and service-destroyed events. The second
 * `when` handles only the install-permission action. No action matches in both, so each broadcast
 * runs at most one branch. Changes to the update dialog are posted with runOnUiThread.
 */
package com.selvedex.vpn.pro.ui

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import android.view.View
import android.widget.TextView
import android.widget.Toast
import com.obrovan.model.ConfigData
import com.obrovan.model.ConnectState
import com.obrovan.model.NodeItemData
import com.obrovan.utils.RyzenUtils
import com.obrovan.utils.UpdateStateManager
import com.obrovan.utils.baseApplication
import com.obrovan.utils.toast
import com.selvedex.vpn.pro.R
import java.io.File

class HomeActivityBroadcastReceiver(
    private val activity: HomeActivity
) : BroadcastReceiver() {

    /**
     * A null intent gives a null action, which matches no branch in either `when`, so the
     * broadcast is ignored.
     */
    override fun onReceive(context: Context?, intent: Intent?) {
        when (intent?.action) {
            "com.selvedex.vpn.action.activity" -> {
                // The whole intent is passed on; the activity decides how to unpack it.
                activity.handleServiceMessage(intent!!)
            }

            // ========== 统一处理APK下载相关广播 ==========
            "DOWNLOAD_PROGRESS" -> {
                // A broadcast without the extra reads as 0, so the shown progress drops back to
                // zero.
                val progress = intent!!.getIntExtra("Progress", 0)
                activity.mainViewModel.downloadProgress.value = progress
            }

            "DOWNLOAD_SUCCESS" -> {
                // The path is stored before the UI post, so the install click later reads whatever
                // path the activity holds when it is tapped.
                activity.filePath = intent!!.getStringExtra("FilePath")
                // 下载成功时将弹窗切换为安装
                activity.runOnUiThread {
                    // The dialog is changed only while it is showing; if it was already dismissed,
                    // the path is still saved but no install prompt appears here.
                    if (activity.updateDialog?.isShowing == true) {
                        activity.updateDialog?.let { dialog ->
                            try {
                                // A view missing from the dialog layout yields null, and the safe
                                // calls below then skip it.
                                val btnUpdate = dialog.findViewById<View>(R.id.btnUpdate)
                                val tvTitle = dialog.findViewById<TextView>(R.id.tvTitle)

                                tvTitle?.text = "安装更新"

                                // 设置安装点击事件
                                btnUpdate?.setOnClickListener {
                                    // With no stored path, tapping only dismisses the dialog.
                                    activity.filePath?.let { path ->
                                        RyzenUtils.installApk(activity, File(path))
                                    }
                                    dialog.dismiss()
                                    // Clearing the reference makes later download broadcasts fail
                                    // the isShowing check and leave the dialog alone.
                                    activity.updateDialog = null
                                }
                            } catch (e: Exception) {
                                // 弹窗视图更新失败时忽略
                            }
                        }
                    }
                }
            }

            "DOWNLOAD_FAIL" -> {
                activity.runOnUiThread {
                    if (activity.updateDialog?.isShowing == true) {
                        activity.updateDialog?.let { dialog ->
                            try {
                                // Only the title changes; the button keeps its existing listener.
                                val tvTitle = dialog.findViewById<TextView?>(R.id.tvTitle)
                                tvTitle?.text = "下载失败，重试"
                            } catch (e: Exception) {
                                // 弹窗视图更新失败时忽略
                            }
                        }
                    }
                }
            }

            // ========== VPN 状态广播 ==========
            "com.selvedex.vpn.pro.action.VPN_CONNECTED" -> {
                activity.updateUIState(ConnectState.CONNECTED)
                // Epoch milliseconds; the disconnect branch resets this to 0.
                activity.lastConnectTime = System.currentTimeMillis()
                // The connect, disconnect and error branches all clear pendingConfig, so a
                // finished attempt never leaves a stale config behind.
                activity.pendingConfig = null
            }

            "com.selvedex.vpn.pro.action.VPN_DISCONNECTED" -> {
                activity.pendingConfig = null
                activity.updateUIState(ConnectState.DISCONNECT)
                // fetchConfigFromApi sets this id again on the next connection.
                activity.currentConnectId = ""
                activity.lastConnectTime = 0  // 重置连接时间
            }

            "com.selvedex.vpn.pro.action.VPN_ERROR" -> {
                // Falls back to a fixed message when the sender gave no "error" extra.
                val errorMessage = intent?.getStringExtra("error") ?: "连接错误"
                activity.pendingConfig = null
                activity.updateUIState(ConnectState.DISCONNECT)
                activity.runOnUiThread {
                    Toast.makeText(activity, errorMessage, Toast.LENGTH_SHORT).show()
                }
            }

            "com.selvedex.vpn.pro.action.SERVICE_DESTROYED" -> {
                // 服务被销毁，调用断开连接接口
                val selectedNode = baseApplication.settingsStorage.decodeParcelable("SELECTED_NODE", NodeItemData::class.java)
                // Uses the connect id that fetchConfigFromApi saved into the stored node; a
                // missing node, a null id or an empty id skips the call.
                selectedNode?.connectid?.let { connectid ->
                    if (connectid.isNotEmpty()) {
                        activity.disconnectFromServer(connectid)
                    }
                }
            }
        }

        // ========== 安装权限相关广播 ==========
        when (intent?.action) {
            "NO_INSTALL_PERMISSION" -> {
                // 等待用户开启安装权限
                activity.filePath = intent!!.getStringExtra("FilePath")
                // 保存下载的APK路径
                activity.filePath?.let { filePath ->
                    val configData = baseApplication.netDataStorage.decodeParcelable("CONFIG_DATA", ConfigData::class.java)
                    // The APK is recorded only when both the path and the configured
                    // androidVersion exist, but the waiting flag below is set either way.
                    configData?.androidVersion?.let { version ->
                        UpdateStateManager.saveDownloadedApk(version, filePath)
                    }
                }
                // 设置等待安装权限标志
                UpdateStateManager.setWaitingForInstallPermission(true)
                // 如果是 Android 8.0 以上，跳转到安装权限设置页
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // Below Android 8.0 the flag is still set, but no toast is shown and no
                    // settings page is opened.
                    toast(baseApplication,"需要授权安装权限，授权后将自动安装")
                    // REQUEST_INSTALL_PERMISSION is the request code that identifies the result of
                    // the settings page.
                    RyzenUtils.startInstallPermissionSettingActivity(activity, REQUEST_INSTALL_PERMISSION)
                }
            }
        }
    }
}
