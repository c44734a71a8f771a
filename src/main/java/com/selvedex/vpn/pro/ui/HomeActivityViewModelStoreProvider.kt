/*
 * Exposes the activity's ViewModelStore through a lambda that returns it.
 */
package com.selvedex.vpn.pro.ui

import androidx.lifecycle.ViewModelStore

internal class HomeActivityViewModelStoreProvider(private val activity: androidx.activity.ComponentActivity) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore = activity.viewModelStore
}
