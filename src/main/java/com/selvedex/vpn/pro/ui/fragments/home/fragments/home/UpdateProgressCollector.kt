/*
 * Writes update download percentages into the popup text while its dialog is showing.
 */
package com.selvedex.vpn.pro.ui.fragments.home.fragments.home

import android.app.Dialog

import com.selvedex.vpn.pro.databinding.UpdateAppPopupBinding

import kotlinx.coroutines.flow.FlowCollector

/**
 * 自动更新进度监听器
 */
private class UpdateProgressCollector(
    private val dialog: Dialog,
    private val popupBinding: UpdateAppPopupBinding
) : FlowCollector<Int> {
    override suspend fun emit(value: Int) {
        // Values of 0 or below, and emissions after the dialog closes, leave the text unchanged.
        if (dialog.isShowing && value > 0) {
            popupBinding.cantUpdateTxt.text = "下载中... $value%"
        }
    }
}
