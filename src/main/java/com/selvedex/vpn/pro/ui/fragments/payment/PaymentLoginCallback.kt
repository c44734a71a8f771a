/*
 * Receives the login result for the payment fragment: success passes the login data to the
 * fragment inside a coroutine on its lifecycle scope, while failure only hides the progress
 * indicator, and only if the fragment is still added.
 */
package com.selvedex.vpn.pro.ui.fragments.payment

import androidx.lifecycle.lifecycleScope
import com.obrovan.model.LoginData
import com.obrovan.net.ErrorModel
import com.obrovan.net.GOutputNetCallback
import kotlinx.coroutines.launch

internal class PaymentLoginCallback(private val fragment: PaymentFragment) :
    GOutputNetCallback<LoginData> {
    override fun onSuccess(data: LoginData, msg: String) {
        fragment.lifecycleScope.launch {
            fragment.onLoginSuccess(data)
        }
    }

    override fun onFailed(errorModel: ErrorModel) {
        if (fragment.isAdded)
            fragment.showProgress(false)
    }
}
