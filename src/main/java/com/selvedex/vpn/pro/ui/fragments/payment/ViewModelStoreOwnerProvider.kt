/*
 * Calls the producer and casts its result to no1; a result of another type throws
 * ClassCastException.
 */
package com.selvedex.vpn.pro.ui.fragments.payment

import unnamed.no1

internal class ViewModelStoreOwnerProvider(
    private val ownerProducer: () -> Any
) : () -> no1 {
    override fun invoke(): no1 = ownerProducer() as no1
}
