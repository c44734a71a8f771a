/*
 * Publishes the response's packages, or null, to the view model flow, then re-runs initData.
 */
package com.selvedex.vpn.pro.ui.fragments.payment

import com.obrovan.model.packages.IAppRes

fun PaymentFragment.applyPlansData(data: IAppRes?) {
    viewModel.packagesFlow.value = data?.packages
    initData()
}
