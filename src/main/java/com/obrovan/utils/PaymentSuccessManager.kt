package com.obrovan.utils

/**
 * One payment can reach home by three routes (stored flag, broadcast, resume); the first to ask
 * within a short window shows the success popup, the others do not.
 */
object PaymentSuccessManager {
    private const val WINDOW_MS = 5_000L
    private var lastShown = 0L

    @Synchronized
    fun tryShowPaymentSuccess(): Boolean {
        val now = System.currentTimeMillis()
        if (now - lastShown < WINDOW_MS) return false
        lastShown = now
        return true
    }
}
