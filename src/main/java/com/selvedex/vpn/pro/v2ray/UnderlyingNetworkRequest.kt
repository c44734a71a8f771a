/*
 * Builds a NetworkRequest matching any unrestricted network with internet capability, which the
 * VPN service registers to follow its underlying connection.
 */
package com.selvedex.vpn.pro.v2ray

import android.net.NetworkCapabilities
import android.net.NetworkRequest

fun underlyingNetworkRequest(): NetworkRequest {
    return NetworkRequest.Builder()
        .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        .addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_RESTRICTED)
        .build()
}
