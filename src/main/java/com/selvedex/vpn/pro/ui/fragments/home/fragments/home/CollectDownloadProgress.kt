package com.selvedex.vpn.pro.ui.fragments.home.fragments.home

import com.selvedex.vpn.pro.databinding.PopupViewDownloadBinding
import kotlin.jvm.internal.Ref

/**
 * 观察下载进度并更新弹窗显示
 */
private suspend fun HomeFragment.collectDownloadProgress(innerBinding: Ref.ObjectRef<PopupViewDownloadBinding>) {
    // Each collect call builds a fresh collector over the same binding reference, so the popup is
    // updated through whatever binding the ref holds at emit time.
    mainViewModel.downloadProgress.collect(DownloadProgressCollector(innerBinding))
}
