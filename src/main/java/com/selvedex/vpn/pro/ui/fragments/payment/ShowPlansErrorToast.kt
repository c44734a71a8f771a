/*
 * Toasts the error's message; requireContext throws when the fragment is detached.
 */
package com.selvedex.vpn.pro.ui.fragments.payment

import com.obrovan.net.ErrorModel
import com.obrovan.utils.toast

fun PaymentFragment.showPlansError(errorModel: ErrorModel) {
    requireContext().toast(errorModel.message)
}
