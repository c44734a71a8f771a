/*
 * Saves the plan list as JSON under purchase_package_list, shows it, then preselects a plan; a
 * null list does nothing.
 */
package com.selvedex.vpn.pro.ui.fragments.payment

import com.obrovan.model.packages.Package
import com.obrovan.utils.getBaseApplication
import com.google.gson.Gson

suspend fun PaymentFragment.savePlansAndSelectRecommended(dataList: List<Package>?) {
    if (dataList != null) {
        getBaseApplication().settingsStorage.encode(
            "purchase_package_list", Gson().toJson(dataList)
        )
        updateUIWithPackages(dataList)
        // Takes the first plan with recommend == "1", else index 0, which throws on an empty list.
        val recommendedPlan = dataList.find { it.recommend == "1" }?.productId
            ?: dataList[0].productId
        currentlySelectedPlan = recommendedPlan
    }
}
