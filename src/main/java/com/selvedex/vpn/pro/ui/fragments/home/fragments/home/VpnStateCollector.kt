/*
 * Translates each VpnStatus state into a ConnectState and writes it to mainViewModel.connectState.
 * DISCONNECTED becomes DISCONNECT, and no VpnStatus state maps to NoNe.
 */
package com.selvedex.vpn.pro.ui.fragments.home.fragments.home

import com.obrovan.model.ConnectState
import kotlinx.coroutines.flow.FlowCollector
import unnamed.VpnStatus

internal class VpnStateCollector(private val fragment: HomeFragment) : FlowCollector<VpnStatus.VpnState> {
    override suspend fun emit(value: VpnStatus.VpnState) {
        // The when has no else branch and covers four values, so a new VpnState fails to compile
        // here until it is mapped.
        val newState = when (value) {
            VpnStatus.VpnState.CONNECTED -> ConnectState.CONNECTED
            VpnStatus.VpnState.CONNECTING -> ConnectState.CONNECTING
            VpnStatus.VpnState.DISCONNECTED -> ConnectState.DISCONNECT
            VpnStatus.VpnState.DISCONNECTING -> ConnectState.DISCONNECTING
        }
        fragment.mainViewModel.connectState.value = newState
    }
}
