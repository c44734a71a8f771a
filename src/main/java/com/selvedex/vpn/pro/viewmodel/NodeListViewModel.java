package com.selvedex.vpn.pro.viewmodel;

import androidx.lifecycle.ViewModel;

import com.obrovan.model.NodeItemData;

import java.util.List;

import kotlinx.coroutines.flow.MutableStateFlow;
import kotlinx.coroutines.flow.StateFlowKt;

/**
 * 节点列表 ViewModel
 */
public final class NodeListViewModel extends ViewModel {

    // 节点列表状态，初始值为 null
    public final MutableStateFlow<List<NodeItemData>> nodeList = StateFlowKt.MutableStateFlow(null);
}
