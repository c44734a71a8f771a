/*
 * Feeds each download progress value into the popup, suspending until the flow ends or the calling
 * coroutine is cancelled.
 */
package com.selvedex.vpn.pro.ui.fragments.home.fragments.home

import com.selvedex.vpn.pro.databinding.PopupViewDownloadBinding

/**
 * 观察下载进度并更新弹窗显示
 */
private suspend fun HomeFragment.collectDownloadProgress(popupBinding: PopupViewDownloadBinding) {
    mainViewModel.downloadProgress.collect(DownloadProgressCollector(popupBinding))
}
