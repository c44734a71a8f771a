package com.obrovan.utils

import com.obrovan.net.NetConfigUtils

/**
 * Network teardown when the application terminates.
 */
object EnhancedNetworkManager {
    fun shutdown() {
        NetConfigUtils.INSTANCE.clearCache()
    }
}
