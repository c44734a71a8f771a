package com.selvedex.vpn.pro.viewmodel;

import androidx.lifecycle.ViewModel;

import com.google.android.gms.internal.play_billing.h0_2;

import state.MutableStateHolder;

/**
 * 套餐列表 ViewModel
 */
public final class PackageListViewModel extends ViewModel {

    // 套餐列表状态，初始值为 null
    public final MutableStateHolder packages = h0_2.j(null);
}
