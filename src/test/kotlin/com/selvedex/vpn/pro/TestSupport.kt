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
        // Posts from reply threads run only when the paused main looper is advanced.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10))
        // Throws so a test that never finishes fails instead of hanging.
        if (System.currentTimeMillis() > end) throw AssertionError("timed out")
        // Gives network threads time between steps.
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
        // Recorded in the callback itself, so tests can assert which thread delivered it.
        onMainThread = Looper.myLooper() == Looper.getMainLooper()
        // Set last, after the results are stored.
        done = true
    }

    fun await(): Reply<T> = apply { waitUntil { done } }
}

/** The backend stand-in on a free loopback port, with the app's API service pointed at it. */
fun startBackend(): BackendServer = BackendServer(0).also {
    it.start()
    // Every later API call in this process goes to this server until SERVICE is replaced.
    NetConfigUtils.SERVICE = NetConfigUtils.INSTANCE.create(it.baseUrl() + "/")
}

/** Request parameters with the time and the sign, as the app signs its requests. */
fun signed(vararg pairs: Pair<String, String>) = com.obrovan.utils.BaseParam().apply {
    val t = com.obrovan.utils.RyzenUtils.calculateLocalTimestamp10Bit()
    // The same t goes into the parameters and into the sign, so the two match.
    put("t", t)
    put("sign", com.obrovan.utils.RyzenUtils.md5(com.obrovan.utils.RyzenUtils.getMD5Str(com.obrovan.utils.getBaseApplication(), t)))
    // Pairs are put after t and sign, so a pair named sign replaces the computed one.
    pairs.forEach { put(it.first, it.second) }
}

/** Logs in through NetUtils (guest when email is null) and stores LOGIN_DATA as the app does. */
fun login(email: String? = null, password: String? = null): com.obrovan.model.LoginData {
    val app = com.obrovan.utils.getBaseApplication()
    // type 1 is a guest login, 2 an email login.
    val param = signed("type" to (if (email == null) "1" else "2"), "deviceId" to com.obrovan.utils.DeviceUtils.getUniqueId(app))
    // A missing password is sent as an empty string.
    if (email != null) param.apply { put("userName", email); put("password", password ?: "") }
    val reply = Reply<com.obrovan.model.LoginData>().also { com.obrovan.net.NetUtils.login(param, it) }.await()
    // Fails the test with the server message rather than returning null.
    val data = reply.data ?: throw AssertionError("login failed: " + reply.error?.message)
    // Stored so later requests carry this login's token.
    app.netDataStorage.encode("LOGIN_DATA", data)
    return data
}

/**
 * Starts HomeActivity with the terms agreed and shows the destination in place of the splash.
 */
fun launchAt(destination: Int, args: android.os.Bundle? = null): com.selvedex.vpn.pro.ui.HomeActivity {
    // Agreed in advance, so the terms prompt does not stand in front of home.
    com.obrovan.utils.getBaseApplication().settingsStorage.encode("AGREE_ONE_KEY_PROTOCOL", true)
    val activity = org.robolectric.Robolectric.buildActivity(com.selvedex.vpn.pro.ui.HomeActivity::class.java).setup().get()
    activity.navController.navigate(destination, args, androidx.navigation.navOptions {
        // The splash is popped, so home becomes the bottom of the back stack.
        popUpTo(R.id.lowSplashFragment) { inclusive = true }
    })
    // Runs the work the navigation posted before the caller looks at the screen.
    shadowOf(Looper.getMainLooper()).idle()
    return activity
}
