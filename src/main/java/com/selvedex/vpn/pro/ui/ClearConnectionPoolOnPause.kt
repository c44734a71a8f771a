package com.selvedex.vpn.pro.ui

/**
 * Clears the network connection pool when the activity pauses.
 */
internal fun clearConnectionPoolOnPause() {
    // Any exception is swallowed, so pausing the activity never fails here.
    try {
        com.obrovan.net.NetConfigUtils.INSTANCE.clearConnectionPool()
    } catch (e: Exception) {
        // ignore
    }
}
