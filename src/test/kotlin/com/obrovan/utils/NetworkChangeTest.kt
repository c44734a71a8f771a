/*
 * Checks that a network becoming available, as reported to the callbacks the application
 * registered, clears V2RayConfigBuilder's cache of resolved server addresses.
 */
package com.obrovan.utils

import android.net.ConnectivityManager
import com.selvedex.vpn.pro.BaseApplication
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import unnamed.V2RayConfigBuilder

// A sandbox of its own, so the optimizer starts with this test's application as it does in a process.
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["com.obrovan.utils"])
class NetworkChangeTest {
    @Test
    fun aNetworkChangeDropsTheResolvedServerAddresses() {
        val app = RuntimeEnvironment.getApplication() as BaseApplication
        // Each entry maps a host to its addresses and the time they were stored. Any entry works
        // here, since only the cache ending up empty is checked.
        V2RayConfigBuilder.resolvedIpCache["node.example"] = Pair(listOf("192.0.2.1"), System.currentTimeMillis())
        val manager = app.getSystemService(ConnectivityManager::class.java)
        // Calls onAvailable on every callback registered with the shadow ConnectivityManager, as
        // the system does when the network changes.
        shadowOf(manager).networkCallbacks.forEach { it.onAvailable(manager.activeNetwork!!) }
        assertTrue(V2RayConfigBuilder.resolvedIpCache.isEmpty())
    }
}
