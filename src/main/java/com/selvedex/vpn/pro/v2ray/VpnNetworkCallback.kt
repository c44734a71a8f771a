/*
 * Used as a ConnectivityManager callback, it makes each network that appears or changes the VPN
 * service's sole underlying network.
 */
package com.selvedex.vpn.pro.v2ray

import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.VpnService

/**
 * Keeps the tunnel on the network that currently carries traffic (Wi-Fi, mobile...).
 */
class VpnNetworkCallback(private val service: VpnService) : ConnectivityManager.NetworkCallback() {
    override fun onAvailable(network: Network) {
        service.setUnderlyingNetworks(arrayOf(network))
    }

    override fun onCapabilitiesChanged(network: Network, networkCapabilities: NetworkCapabilities) {
        service.setUnderlyingNetworks(arrayOf(network))
    }

    override fun onLost(network: Network) {
        // Passing null tells the system the VPN follows the default network again.
        service.setUnderlyingNetworks(null)
    }
}
