/*
 * When a node list arrives and the fragment is still attached, puts the auto entry at the head of
 * its vip list and saves that list as JSON under "server_list"; a failure stores nothing.
 */
package com.selvedex.vpn.pro.ui.fragments.home.fragments.home

import com.obrovan.net.ErrorModel
import com.obrovan.net.GOutputNetCallback
import com.obrovan.net.NodeData
import com.obrovan.utils.baseApplication
import com.google.gson.Gson
import java.lang.ref.WeakReference

class CheckCachedNodeListCallback(
    private val fragmentRef: WeakReference<HomeFragment>
) : GOutputNetCallback<NodeData> {

    override fun onFailed(errorModel: ErrorModel) {
        fragmentRef.get()?.takeIf { it.isAdded && !it.isDetached }
    }

    override fun onSuccess(data: NodeData?, s: String?) {
        fragmentRef.get()?.takeIf { it.isAdded && !it.isDetached }?.let { fragment ->
            data?.vip?.add(0, baseApplication.getAutoModel())
            if (data != null) {
                baseApplication.settingsStorage.encode("server_list", Gson().toJson(data.vip))
            }
        }
    }
}
