/*
 * Wraps a fragment as a function returning that same fragment on every call.
 */
package com.selvedex.vpn.pro.ui.fragments.payment

import androidx.fragment.app.Fragment

internal class FragmentProvider(private val fragment: Fragment) : () -> Fragment {

    override fun invoke(): Fragment = fragment
}
