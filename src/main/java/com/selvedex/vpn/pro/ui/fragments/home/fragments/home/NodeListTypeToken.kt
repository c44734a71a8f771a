package com.selvedex.vpn.pro.ui.fragments.home.fragments.home

import com.obrovan.model.NodeItemData
import com.google.gson.reflect.TypeToken

/**
 * Gson 泛型 TypeToken 辅助类。
 * 用于反序列化 [NodeItemData] 列表。
 */
class NodeListTypeToken : TypeToken<List<NodeItemData>>()
