/*
 * Collects the view model's package flow with a PricesCollector, so each emitted list gets store
 * prices before it is shown.
 */
package com.selvedex.vpn.pro.ui.fragments.payment

import com.obrovan.model.packages.Package
import unnamed.IapPrice

suspend fun PaymentFragment.collectPrices(
    iapKeyPrices: Map<String, List<IapPrice>>,
    tempList: MutableList<Package>
) {
    viewModel.packagesFlow.collect(
        PricesCollector(
            iapKeyPrices = iapKeyPrices,
            tempList = tempList,
            fragment = this@collectPrices
        )
    )
}
