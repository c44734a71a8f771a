/*
 * Reports a failed purchase: execute suspends, and each time the fragment reaches STARTED it shows
 * the error message as a toast and hides the progress indicator.
 */
package com.selvedex.vpn.pro.ui.fragments.payment

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import com.obrovan.net.ErrorModel
import com.obrovan.utils.toast

internal class PurchaseFailedReporter(
    private val fragment: PaymentFragment,
    private val errorModel: ErrorModel
) {
    suspend fun execute() {
        fragment.repeatOnLifecycle(Lifecycle.State.STARTED) {
            fragment.requireContext().toast(errorModel.message)
            fragment.showProgress(false)
        }
    }
}
