/*
 * Wraps a lambda as a LiveData Observer, with equality and hash taken from the lambda, so two
 * adapters around one function count as equal.
 */
package com.selvedex.vpn.pro.ui.fragments.home.fragments.home

import androidx.lifecycle.Observer

internal class ObserverAdapter<T>(private val function: (T) -> Unit) : Observer<T> {
    override fun onChanged(value: T) = function(value)
    override fun equals(other: Any?) = (other as? ObserverAdapter<*>)?.function == function
    override fun hashCode() = function.hashCode()
}
