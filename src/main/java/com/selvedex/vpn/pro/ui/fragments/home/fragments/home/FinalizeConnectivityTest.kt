/*
 * After a 100 ms pause, marks the VPN DISCONNECTED as the final step of a failed connectivity
 * test.
 */
package com.selvedex.vpn.pro.ui.fragments.home.fragments.home

import kotlinx.coroutines.delay
import unnamed.VpnStatus

internal suspend fun finalizeConnectivityTest() {
    // 测试失败，断开连接
    delay(100)
    VpnStatus.updateState(VpnStatus.VpnState.DISCONNECTED, "ConnectivityTestFailed-Final")
}
