package com.selvedex.vpn.pro.ui.fragments.home.fragments.home

import com.selvedex.vpn.pro.databinding.PopupViewDownloadBinding
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch
import kotlin.jvm.internal.Ref

internal class DownloadProgressCollector(private val innerbinding: Ref.ObjectRef<PopupViewDownloadBinding>) : FlowCollector<Int> {
    override suspend fun emit(value: Int) {
        // Each value starts its own main-thread coroutine, so updates are not awaited and their
        // order is left to the dispatcher.
        CoroutineScope(Dispatchers.Main).launch {
            innerbinding.element.progressBar.setProgress(value)
        }
    }
}
