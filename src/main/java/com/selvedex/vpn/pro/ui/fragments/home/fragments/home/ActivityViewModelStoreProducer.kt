/*
 * Returns the host activity's ViewModelStore, so ViewModels kept in it outlive the fragment and
 * are shared with the activity.
 */
package com.selvedex.vpn.pro.ui.fragments.home.fragments.home

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStore

/**
 * 从 Activity 获取 ViewModelStore。
 */
class ActivityViewModelStoreProducer(
    private val fragment: Fragment
) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore {
        return fragment.requireActivity().viewModelStore
    }
}
