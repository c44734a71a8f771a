/*
 * Starts savePlansAndSelectRecommended in a fresh main-dispatcher scope and returns at once,
 * before the list is saved.
 */
package com.selvedex.vpn.pro.ui.fragments.payment

import com.obrovan.model.packages.Package
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

fun PaymentFragment.handlePlansList(list: List<Package>?) {
    CoroutineScope(Dispatchers.Main).launch {
        savePlansAndSelectRecommended(list)
    }
}
