package com.selvedex.vpn.pro.ui

import android.content.Intent
import android.os.Build
import com.obrovan.utils.getBaseApplication
import com.selvedex.vpn.pro.v2ray.V2RayVpnService

/**
 * Start V2Ray VPN with the given v2ray JSON config and routing mode.
 * @param jsonConfig Full v2ray JSON config string.
 * @param routingMode Routing mode passed to the service.
 */
fun startVpnWithConfig(jsonConfig: String, routingMode: String) {
    val intent = Intent(getBaseApplication().applicationContext, V2RayVpnService::class.java).apply {
        // The action and extra keys must match what V2RayVpnService looks for.
        action = "com.selvedex.vpn.START"
        putExtra("config", jsonConfig)
        putExtra("routing_mode", routingMode)
    }
    
    // From Android O, startForegroundService is required, and the service must then promptly call
    // startForeground.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        getBaseApplication().applicationContext.startForegroundService(intent)
    } else {
        getBaseApplication().applicationContext.startService(intent)
    }
}
