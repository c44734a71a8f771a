/*
 * Returns the host activity's default ViewModel factory when invoked, for activity-scoped
 * ViewModel lookups.
 */
package com.selvedex.vpn.pro.ui.fragments.home.fragments.home

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

/**
 * 从 Activity 获取默认 Factory。
 */
class ActivityViewModelProviderFactoryProducer(
    private val fragment: Fragment
) : () -> ViewModelProvider.Factory {
    override fun invoke(): ViewModelProvider.Factory {
        // Throws if the fragment is detached.
        return fragment.requireActivity().defaultViewModelProviderFactory
    }
}
