/*
 * Reapplies the plan data each time the fragment reaches STARTED, suspending until its lifecycle
 * is destroyed.
 */
package com.selvedex.vpn.pro.ui.fragments.payment

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import com.obrovan.model.packages.IAppRes

suspend fun PaymentFragment.applyPlansDataWhenStarted(data : IAppRes?){
    repeatOnLifecycle(state = Lifecycle.State.STARTED){
        applyPlansData(data)
    }
}
