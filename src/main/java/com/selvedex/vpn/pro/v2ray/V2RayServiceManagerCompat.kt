package com.selvedex.vpn.pro.v2ray

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import unnamed.VpnStatus
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * V2Ray Service Manager
 * Stops the V2Ray VPN service
 */
object V2RayServiceManagerCompat {
    
    // Service state flag
    private val serviceState: Int = 0
    
    /**
     * Stop V2Ray/VPN service
     */
    fun stopV2rayPoint(context: Context) {
        // The state goes to DISCONNECTING at once; the service stops asynchronously after
        // receiving the STOP action.
        android.util.Log.i("V2RayServiceManager", "Stopping V2Ray service")
        
        // Update state to DISCONNECTING
        VpnStatus.updateState(VpnStatus.VpnState.DISCONNECTING, "StopV2RayPoint")
        
        // Ask the VPN service to stop
        val intent = Intent(context, V2RayVpnService::class.java)
        // The service must handle this exact action string for the stop request to take effect.
        intent.action = "com.selvedex.vpn.STOP"
        context.startService(intent)
        
        // This coroutine only logs; it is not bound to any lifecycle and nothing waits for it.
        CoroutineScope(Dispatchers.IO).launch {
            android.util.Log.i("V2RayServiceManager", "Stopping V2Ray core")
        }
    }
    
    /**
     * Broadcast receiver for service actions
     */
    class ActionReceiver : BroadcastReceiver() {
        override fun onReceive(ctx: Context, intent: Intent) {
        }
    }
    
    /**
     * Runs once, when the object is first accessed.
     */
    init {
        // Receiver instance is created but not registered here
        ActionReceiver()
    }
}
