/*
 * Finishes a login while the fragment is STARTED. It clears the logout flag and compares the new
 * login's due time with the stored one. A later time records a payment marker; otherwise it
 * navigates back. In both cases it then saves the new login data and hides progress.
 */
package com.selvedex.vpn.pro.ui.fragments.payment

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.navigation.fragment.findNavController
import com.obrovan.model.LoginData
import com.obrovan.utils.baseApplication
import java.text.SimpleDateFormat
import java.util.Locale
import kotlinx.coroutines.launch

suspend fun PaymentFragment.onLogin2Success(model: LoginData?) {
    repeatOnLifecycle(Lifecycle.State.STARTED) {
        val formatter = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
        baseApplication.settingsStorage.encode("LOGIN_OUT", false)

        // A missing due time counts as 0L, so if both are missing, 0 > 0 fails and the else branch
        // runs; a string not in the formatter's pattern makes parse throw ParseException.
        val modelDueTime = model?.dueTime?.let { formatter.parse(it)?.time } ?: 0L
        val loginModelDueTime = baseApplication.getLoginData()?.dueTime?.let { formatter.parse(it)?.time } ?: 0L
        // The stored data must be read before it is overwritten below, or both times would be
        // equal.
        if (modelDueTime > loginModelDueTime) {
            // Only a strictly later due time sets the marker; equal times fall through to
            // navigating up.
            baseApplication.mainStorage.encode(
                "is_payment_attempted",
                "2"
            )
        } else {
            try {
                // navigateUp runs in its own coroutine on lifecycleScope, so this block goes on to
                // save the model and hide progress without waiting for it.
                lifecycleScope.launch {
                    repeatOnLifecycle(Lifecycle.State.STARTED) {
                        findNavController().navigateUp()
                    }
                }
            } catch (_: Exception) {
            }
        }
        // Saved after the comparison, whichever branch ran.
        baseApplication.netDataStorage.encode("LOGIN_DATA", model)
        showProgress(false)
    }
}
