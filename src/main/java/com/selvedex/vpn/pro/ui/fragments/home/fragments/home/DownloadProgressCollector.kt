/*
 * Pushes each emitted download percentage into the popup's progress bar by launching the update on
 * the main dispatcher, so emit can be called from any thread and returns without waiting.
 */
package com.selvedex.vpn.pro.ui.fragments.home.fragments.home

import com.selvedex.vpn.pro.databinding.PopupViewDownloadBinding
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch

internal class DownloadProgressCollector(private val popupBinding: PopupViewDownloadBinding) : FlowCollector<Int> {
    override suspend fun emit(value: Int) {
        CoroutineScope(Dispatchers.Main).launch {
            popupBinding.progressBar.setProgress(value)
        }
    }
}
