/*
 * Passes the price lists to the view model to build packages into a fresh list on the IO
 * dispatcher, suspending until done.
 */
package com.selvedex.vpn.pro.ui.fragments.payment

import com.obrovan.model.packages.Package
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import unnamed.IapPrice

suspend fun PaymentFragment.onPricesUpdated(iapKeyPrices: Map<String, List<IapPrice>>) {
    val packageList = ArrayList<Package>()
    withContext(Dispatchers.IO) {
        viewModel.buildPackages(iapKeyPrices, packageList)
    }
}
