/*
 * Suspends while collecting VpnStatus.stateFlow, handing each state to a VpnStateCollector for
 * this fragment.
 */
package com.selvedex.vpn.pro.ui.fragments.home.fragments.home

import unnamed.VpnStatus

internal suspend fun observeVpnStatus(fragment: HomeFragment) {
    VpnStatus.stateFlow.collect(VpnStateCollector(fragment))
}
