package com.obrovan.utils

import com.obrovan.net.NetConfigUtils

/**
 * The periodic cleanup of the maintenance loop: releases the HTTP connection pool.
 */
object ResourceLeakPrevention {
    fun performGlobalCleanup() {
        NetConfigUtils.INSTANCE.clearConnectionPool()
    }
}
