/*
 * Gives PaymentFragment a nullable-Boolean callback, building a new lambda on each access.
 */
package com.selvedex.vpn.pro.ui.fragments.payment

val PaymentFragment.booleanObserver: (Boolean?) -> Unit
    get() = {
        if (it == true) {

        }
    }
