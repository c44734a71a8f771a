package com.selvedex.vpn.pro.ui.fragments.payment

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import androidx.navigation.fragment.findNavController
import com.obrovan.model.LoginData
import com.obrovan.utils.baseApplication

suspend fun PaymentFragment.onLoginSuccess(model: LoginData?) {
    // This block runs each time the fragment reaches STARTED and is cancelled when it stops, so it
    // can run more than once.
    repeatOnLifecycle(Lifecycle.State.STARTED) {
        baseApplication.settingsStorage.encode("LOGIN_OUT", false)
        baseApplication.netDataStorage.encode("LOGIN_DATA", model)

        showProgress(false)
        // The dialog is shown only while the fragment is attached.
        if (isAdded)
            showPopupPaymentSuccess {
                findNavController().navigateUp()
            }
    }
}
