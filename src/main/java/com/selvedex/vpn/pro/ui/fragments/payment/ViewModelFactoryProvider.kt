/*
 * Picks the view model factory: the owner resolved from the delegate supplies its default factory
 * when it implements HasDefaultViewModelProviderFactory; otherwise the fragment's own default
 * factory is used.
 */
package com.selvedex.vpn.pro.ui.fragments.payment

import androidx.fragment.app.Fragment
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelProvider
import unnamed.cg0
import unnamed.q30

@Suppress("DEPRECATION")
internal class ViewModelFactoryProvider(
    private val fragment: Fragment,
    private val ownerDelegate: cg0
) : () -> ViewModelProvider.Factory {
    override fun invoke(): ViewModelProvider.Factory {
        return (q30.a(ownerDelegate) as? HasDefaultViewModelProviderFactory)?.defaultViewModelProviderFactory
            ?: fragment.defaultViewModelProviderFactory
    }
}
