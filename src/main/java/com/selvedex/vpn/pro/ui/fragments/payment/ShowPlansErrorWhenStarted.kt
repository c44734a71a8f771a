/*
 * Toasts the error each time the fragment reaches STARTED, so it shows again after every return to
 * the foreground.
 */
package com.selvedex.vpn.pro.ui.fragments.payment

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import com.obrovan.net.ErrorModel

suspend fun PaymentFragment.showPlansErrorWhenStarted(errorModel: ErrorModel) {
    repeatOnLifecycle(Lifecycle.State.STARTED) {
        showPlansError(errorModel)
    }
}
