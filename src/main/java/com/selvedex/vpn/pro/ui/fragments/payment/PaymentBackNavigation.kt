/*
 * Navigates up from the payment fragment only when it is added and its nav controller has a
 * current destination; any exception during lookup or navigation finishes the hosting activity
 * instead.
 */
package com.selvedex.vpn.pro.ui.fragments.payment

import androidx.navigation.fragment.findNavController

internal class PaymentBackNavigation(private val fragment: PaymentFragment) : () -> Unit {
    override fun invoke() {
        try {
            if (fragment.isAdded) {

                if (fragment.findNavController().currentDestination != null)
                    fragment.findNavController().navigateUp()
            }
        } catch (e: Exception) {
            fragment.activity?.finish()
        }
    }

}
