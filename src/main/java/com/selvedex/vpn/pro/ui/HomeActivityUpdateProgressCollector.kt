package com.selvedex.vpn.pro.ui

import com.selvedex.vpn.pro.databinding.UpdateAppPopupBinding
import kotlinx.coroutines.flow.FlowCollector

/**
 * Collects update download progress and shows it in the update dialog while it is visible.
 */
internal class HomeActivityUpdateProgressCollector(
    private val activity: HomeActivity,
    private val popupBinding: UpdateAppPopupBinding,
) : FlowCollector<Int> {
    override suspend fun emit(value: Int) {
        activity.runOnUiThread {
            // Zero progress and updates after the dialog closes are dropped.
            if (activity.updateDialog?.isShowing == true && value > 0) {
                popupBinding.cantUpdateTxt.text = "下载中... $value%"
            }
        }
    }
}
