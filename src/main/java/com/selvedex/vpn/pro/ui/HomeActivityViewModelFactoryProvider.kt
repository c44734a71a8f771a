/*
 * Hands the activity's default ViewModel factory to code that expects a lambda producing a
 * factory.
 */
package com.selvedex.vpn.pro.ui

import androidx.lifecycle.ViewModelProvider

internal class HomeActivityViewModelFactoryProvider(private val activity: androidx.activity.ComponentActivity) : () -> ViewModelProvider.Factory {
    override fun invoke(): ViewModelProvider.Factory = activity.defaultViewModelProviderFactory
}
