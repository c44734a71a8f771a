package com.selvedex.vpn.pro.ui.fragments.payment

import com.obrovan.model.packages.Package
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.FlowCollector
import unnamed.IapPrice

/**
 * Prices each emitted package and appends it to a shared list that keeps growing across emissions.
 */
class PricesCollector(
    private val iapKeyPrices: Map<String, List<IapPrice>>,
    private val tempList: MutableList<Package>,
    private val fragment: PaymentFragment
) : FlowCollector<List<Package>?> {
    override suspend fun emit(value: List<Package>?) {
        value?.forEach { pack ->
            pack.price = iapKeyPrices[pack.productId]?.get(0)?.formattedPrice.toString()
            tempList.add(pack)
        }
        // The UI update runs on the main thread.
        withContext(Dispatchers.Main) {
            fragment.applyPricesToPlans(tempList)
        }
    }
}
