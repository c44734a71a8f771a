package com.selvedex.vpn.pro.ui

import com.obrovan.model.LoginData
import com.obrovan.net.ErrorModel
import com.obrovan.net.GOutputNetCallback
import com.obrovan.utils.getBaseApplication

/**
 * Stores the refreshed login data and reinitializes the drawer items so they show the new values.
 */
class HomeActivityRefreshUserInfoCallback(
    private val activity: HomeActivity
) : GOutputNetCallback<LoginData> {

    override fun onSuccess(data: LoginData?, s: String?) {
        // A null payload is ignored and the stored login data stays unchanged.
        data?.let { newData ->
            getBaseApplication().netDataStorage.encode("LOGIN_DATA", newData)
            // Drawer items are rebuilt on the UI thread, since this callback may not run there.
            activity.runOnUiThread { refreshDrawerItems(activity) }
        }
    }

    override fun onFailed(errorModel: ErrorModel) {
        // No action; drawer keeps existing data
    }

    private fun refreshDrawerItems(activity: HomeActivity) {
        activity.drawerItemInitializer()
    }
}
