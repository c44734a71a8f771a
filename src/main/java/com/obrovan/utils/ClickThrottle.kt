package com.obrovan.utils

import java.util.concurrent.ConcurrentHashMap

/**
 * Times of recent clicks by key; the maintenance loop drops the stale ones.
 */
object ClickThrottle {
    private const val KEEP_MS = 60_000L
    private val lastClicks = ConcurrentHashMap<String, Long>()

    fun cleanup() {
        val now = System.currentTimeMillis()
        lastClicks.entries.removeIf { now - it.value > KEEP_MS }
    }
}
