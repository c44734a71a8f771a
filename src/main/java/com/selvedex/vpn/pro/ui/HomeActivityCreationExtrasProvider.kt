/*
 * Supplies ViewModel creation extras as a lambda, using the given producer's result when there is
 * one and otherwise the activity's default extras.
 */
package com.selvedex.vpn.pro.ui

import androidx.lifecycle.viewmodel.CreationExtras

internal class HomeActivityCreationExtrasProvider(
    private val extrasProducer: (() -> CreationExtras)?,
    private val activity: androidx.activity.ComponentActivity
) : () -> CreationExtras {
    override fun invoke(): CreationExtras {
        return extrasProducer?.invoke() ?: activity.defaultViewModelCreationExtras
    }
}
