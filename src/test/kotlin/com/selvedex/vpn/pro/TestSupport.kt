package com.selvedex.vpn.pro

import android.os.Looper
import backend.BackendServer
import com.obrovan.net.ErrorModel
import com.obrovan.net.GOutputNetCallback
import com.obrovan.net.NetConfigUtils
import org.robolectric.Shadows.shadowOf

/** Runs the main looper until done() or the timeout; network replies arrive on other threads. */
fun waitUntil(timeoutMs: Long = 10_000, done: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (!done()) {
        shadowOf(Looper.getMainLooper()).idle()
        if (System.currentTimeMillis() > end) throw AssertionError("timed out")
        Thread.sleep(10)
    }
}

/** What a NetUtils call answered, and on which thread. */
class Reply<T> : GOutputNetCallback<T> {
    var data: T? = null
    var msg: String? = null
    var error: ErrorModel? = null
    var done = false
    var onMainThread = false

    override fun onSuccess(data: T?, msg: String?) {
        this.data = data; this.msg = msg; finish()
    }

    override fun onFailed(errorModel: ErrorModel) {
        error = errorModel; finish()
    }

    private fun finish() {
        onMainThread = Looper.myLooper() == Looper.getMainLooper()
        done = true
    }

    fun await(): Reply<T> = apply { waitUntil { done } }
}

/** The backend stand-in on a free loopback port, with the app's API service pointed at it. */
fun startBackend(): BackendServer = BackendServer(0).also {
    it.start()
    NetConfigUtils.SERVICE = NetConfigUtils.INSTANCE.create(it.baseUrl() + "/")
}
