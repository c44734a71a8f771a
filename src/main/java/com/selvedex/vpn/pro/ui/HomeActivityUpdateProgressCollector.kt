package com.selvedex.vpn.pro.ui

import com.selvedex.vpn.pro.databinding.UpdateAppPopupBinding
import kotlinx.coroutines.flow.FlowCollector
import kotlin.jvm.internal.Ref

/**
 * Collects update download progress and shows it in the update dialog while it is visible.
 */
internal class HomeActivityUpdateProgressCollector(
    private val activity: HomeActivity,
    private val innerbinding: Ref.ObjectRef<UpdateAppPopupBinding>,
) : FlowCollector<Int> {
    override suspend fun emit(value: Int) {
        activity.runOnUiThread {
            // Zero progress and updates after the dialog closes are dropped; element must be set
            // before the first emit.
            if (activity.updateDialog?.isShowing == true && value > 0) {
                innerbinding.element!!.cantUpdateTxt.text = "下载中... $value%"
            }
        }
    }
}
