package com.selvedex.vpn.pro.viewmodel;

import androidx.lifecycle.ViewModel;

import com.google.android.gms.internal.play_billing.h0_2;

import state.MutableStateHolder;

/**
 * 节点列表 ViewModel
 */
public final class NodeListViewModel extends ViewModel {

    // 节点列表状态，初始值为 null
    public final MutableStateHolder nodes = h0_2.j(null);
}
