package com.selvedex.vpn.pro

import org.robolectric.RuntimeEnvironment
import com.obrovan.net.NetConfigUtils
import com.obrovan.utils.RyzenUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ScratchTest {
    @Test
    fun appStarts() {
        val app = RuntimeEnvironment.getApplication() as BaseApplication
        println("process=" + RyzenUtils.getProcessName(app) + " pkg=" + app.packageName)
        assertNotNull(NetConfigUtils.SERVICE)
        println("domains=" + app.getDomains())
        assertEquals("2", app.routeModeFlow.value)
    }
}
