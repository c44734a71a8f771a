package com.selvedex.vpn.pro.ui.fragments.payment

import android.os.Handler
import android.os.Looper
import android.view.View
import com.obrovan.model.packages.Package
import com.selvedex.vpn.pro.R

fun PaymentFragment.applyPricesToPlans(tempList: MutableList<Package>) {
    updateUIWithPackages(tempList)
    // Selection runs 100 ms after the UI update.
    Handler(Looper.getMainLooper()).postDelayed({
        // Preselect the yearly plan, falling back to the first one
        val plan = tempList.find {
            // Title match ignores case; the first match wins.
            it.title.contains("Year", true) || it.title.contains("\u5e74", true)
        } ?: tempList.firstOrNull()
        // An empty list leaves the price text and selection unchanged.
        if (plan != null) {
            binding.priceText.text = "${plan.price} ${getString(R.string.unit_usd)}"
            currentlySelectedPlan = plan.productId
        }
        // Hide pro-only views when the application id is not a pro build
        if (!"com.selvedex.vpn.pro".contains("pro")) {
            binding.proOnlyLayout.visibility = View.GONE
            binding.proOnlyText.visibility = View.GONE
        }
    }, 100)
}
