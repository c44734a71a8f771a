/*
 * When the package response arrives and the fragment is still attached, saves its packages as JSON
 * under "purchase_package_list"; a failure stores nothing.
 */
package com.selvedex.vpn.pro.ui.fragments.home.fragments.home

import com.obrovan.model.packages.IAppRes
import com.obrovan.net.ErrorModel
import com.obrovan.net.GOutputNetCallback
import com.obrovan.utils.baseApplication
import com.google.gson.Gson
import java.lang.ref.WeakReference

class GetNodeAndPackageListCallback(
    private val fragmentRef: WeakReference<HomeFragment>
) : GOutputNetCallback<IAppRes> {

    override fun onFailed(errorModel: ErrorModel) {
        fragmentRef.get()?.takeIf { it.isAdded && !it.isDetached }
    }

    override fun onSuccess(res: IAppRes?, s: String?) {
        fragmentRef.get()?.takeIf { it.isAdded && !it.isDetached }?.let { fragment ->
            baseApplication.settingsStorage.encode("purchase_package_list", Gson().toJson(res?.packages))
        }
    }
}
