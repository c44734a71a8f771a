/*
 * Supplies CreationExtras from the given producer, or from the host activity's defaults when no
 * producer is given.
 */
package com.selvedex.vpn.pro.ui.fragments.home.fragments.home

import androidx.fragment.app.Fragment

/**
 * 优先使用 extrasProducer 提供的 CreationExtras，否则使用 Activity 的默认创建 extras。
 */
class ActivityCreationExtrasProducer(
    private val extrasProducer: (() -> androidx.lifecycle.viewmodel.CreationExtras)?,
    private val fragment: Fragment
) : () -> androidx.lifecycle.viewmodel.CreationExtras {
    override fun invoke(): androidx.lifecycle.viewmodel.CreationExtras {
        // requireActivity throws when the fragment is detached, so invoke this only while it is
        // attached.
        return extrasProducer?.invoke()
            ?: fragment.requireActivity().defaultViewModelCreationExtras
    }
}
