/*
 * Adapts a lambda to a LiveData Observer, passing each changed value on unchanged.
 */
package com.selvedex.vpn.pro.ui.fragments.payment

import androidx.lifecycle.Observer

internal class PaymentObserver(private val function: (Any?) -> Unit) : Observer<Any?> {
    override fun onChanged(value: Any?) {
        function(value)
    }
}
