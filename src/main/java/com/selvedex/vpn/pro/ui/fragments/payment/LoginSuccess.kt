/*
 * Completes a login once the fragment is started: it saves the login data, clears the logout flag
 * and hides progress. If the fragment is still attached, it shows a success popup whose callback
 * navigates back.
 */
package com.selvedex.vpn.pro.ui.fragments.payment

import androidx.lifecycle.whenStarted
import androidx.navigation.fragment.findNavController
import com.obrovan.model.LoginData
import com.obrovan.utils.baseApplication

suspend fun PaymentFragment.onLoginSuccess(model: LoginData?) {
    // This block runs once, when the fragment is at least STARTED.
    whenStarted {
        baseApplication.settingsStorage.encode("LOGIN_OUT", false)
        baseApplication.netDataStorage.encode("LOGIN_DATA", model)

        showProgress(false)
        if (isAdded)
            showPopupPaymentSuccess {
                findNavController().navigateUp()
            }
    }
}
