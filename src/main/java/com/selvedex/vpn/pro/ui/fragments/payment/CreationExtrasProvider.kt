/*
 * Supplies creation extras on demand: a non-null result from the given producer wins; otherwise
 * the owner resolved from the delegate lends its default extras when it has them, else a fixed
 * fallback.
 */
package com.selvedex.vpn.pro.ui.fragments.payment

import androidx.lifecycle.HasDefaultViewModelProviderFactory
import unnamed.cg0
import unnamed.en
import unnamed.q30

@Suppress("DEPRECATION")
internal class CreationExtrasProvider(
    private val extrasProducer: (() -> en)?,
    private val ownerDelegate: cg0
) : () -> en {
    override fun invoke(): en {
        extrasProducer?.invoke()?.let { return it }
        val owner = q30.a(ownerDelegate)
        return if (owner is HasDefaultViewModelProviderFactory)
            owner.defaultViewModelCreationExtras
        else
            en.a.b
    }
}
