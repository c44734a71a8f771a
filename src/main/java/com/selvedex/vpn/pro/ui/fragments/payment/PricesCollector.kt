package com.selvedex.vpn.pro.ui.fragments.payment

import com.obrovan.model.packages.Package
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.FlowCollector
import unnamed.IapPrice

/**
 * Prices each emitted package and puts the emitted list in place of the one shown before; a package
 * the store does not list keeps its own price.
 */
class PricesCollector(
    private val iapKeyPrices: Map<String, List<IapPrice>>,
    private val tempList: MutableList<Package>,
    private val fragment: PaymentFragment
) : FlowCollector<List<Package>?> {
    override suspend fun emit(value: List<Package>?) {
        tempList.clear()
        value?.forEach { pack ->
            pack.price = iapKeyPrices[pack.productId]?.get(0)?.formattedPrice ?: pack.price
            tempList.add(pack)
        }
        // The UI update runs on the main thread.
        withContext(Dispatchers.Main) {
            fragment.applyPricesToPlans(tempList)
        }
    }
}
