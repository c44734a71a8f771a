/*
 * Returns the view model store of the owner that q30.a resolves from the delegate, resolving it
 * again on every call.
 */
package com.selvedex.vpn.pro.ui.fragments.payment

import unnamed.cg0
import unnamed.mo1
import unnamed.q30

internal class ViewModelStoreProvider(private val ownerDelegate: cg0) :
    () -> mo1 {
    override fun invoke(): mo1 = q30.a(ownerDelegate).viewModelStore
}
